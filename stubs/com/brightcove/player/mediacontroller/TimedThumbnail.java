// Stand-in for the Brightcove player SDK's TimedThumbnail (not served here): empty.
package com.brightcove.player.mediacontroller;

public class TimedThumbnail {
}
