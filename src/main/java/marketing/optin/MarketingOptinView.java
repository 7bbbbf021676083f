package marketing.optin;

import android.content.Context;

/**
 * The marketing opt-in screen, as MarketingOptinPresenter sees it.
 */
public interface MarketingOptinView {
    Context getContext();
}
