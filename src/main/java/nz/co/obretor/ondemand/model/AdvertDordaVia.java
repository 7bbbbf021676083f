package nz.co.obretor.ondemand.model;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * A belt item holding an advert view.
 */
public final class AdvertDordaVia {
    /**
     * Left null until a view is assigned, because the constructor sets nothing.
     */
    public PublisherAdView ad;

    /**
     * Creates a new instance.
     */
    public AdvertDordaVia() {

    }
}
