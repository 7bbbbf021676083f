package com.iterable.iterableapi

/**
 * Stand-in for Iterable's Android SDK action context, which can't be had here. Passed along with a
 * link to [IterableUrlHandler]; the app reads nothing from it.
 */
class IterableActionContext
