package nz.co.obretor.ondemand.common;

import app.presenter.ContentLinkPresenter;

import app.event.PageRefreshEvent;

import java.util.HashMap;

/**
 * Fixed lookup from subscriber class to its handler table. Only ContentLinkPresenter is
 * registered, with onEvent taking PageRefreshEvent.
 */
public final class SubscriberIndex implements l8.d {
    public static final HashMap SUBSCRIBER_INFO;

    static {
        SUBSCRIBER_INFO = new HashMap();

        l8.a_2 ai;

        ai = new l8.b_2(ContentLinkPresenter.class, true, new l8.e_2[] {
            new l8.e_2("onEvent", PageRefreshEvent.class),
        });
        SUBSCRIBER_INFO.put(ai.a, ai);

    }

    @Override
    public l8.c_2 a(Class<?> type) {
        l8.c_2 ai = (l8.c_2) SUBSCRIBER_INFO.get(type);
        if (ai != null) {
            return ai;
        }

        // Any class that is not registered yields null.
        return null;
    }
}
