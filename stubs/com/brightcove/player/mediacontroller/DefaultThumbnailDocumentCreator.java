// Stand-in for the Brightcove player SDK's DefaultThumbnailDocumentCreator (not served here): empty.
package com.brightcove.player.mediacontroller;

public class DefaultThumbnailDocumentCreator {
    public DefaultThumbnailDocumentCreator() {
    }
}
