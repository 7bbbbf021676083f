package com.brightcove.player.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the Brightcove player SDK (not served): marks a listener's default handling of an event. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Default {
}
