package com.brightcove.player.util.functional;

/** Stand-in for the Brightcove player SDK (not served):  a function of two arguments. */
public interface Function2<A, B, R> {
    R apply(A a, B b) throws Exception;
}
