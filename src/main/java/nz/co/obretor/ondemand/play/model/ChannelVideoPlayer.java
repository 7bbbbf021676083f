package nz.co.obretor.ondemand.play.model;

/**
 * Represents a "channel video player" block.
 */

public final class ChannelVideoPlayer extends VideoPlayer {

}
