package util.random

/** A source of a java.util.Random that subclasses supply. */
abstract class RandomSourceBase {
    abstract fun randomImpl(): java.util.Random
}
