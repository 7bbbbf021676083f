// Stand-in for the vstb7 SDK's timed stream metadata (the SDK runtime is not here).
package metadata

interface StreamMetadata
