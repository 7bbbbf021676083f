/*
 * Gives EventBus subscriber metadata from a static map, built once at class load, that links each
 * subscriber class to its SubscriberInfo. getSubscriberInfo looks up the exact class and returns
 * null for any class not registered.
 */
package nz.co.obretor.ondemand.common;

import app.presenter.ContentLinkPresenter;

import events.PageRefreshEvent;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.util.HashMap;

public final class SubscriberIndex implements SubscriberInfoIndex {
    public static final HashMap SUBSCRIBER_INFO;

    static {
        SUBSCRIBER_INFO = new HashMap();

        SubscriberInfo ai;

        // true asks EventBus to check superclasses too; the one method entry names onEvent taking
        // a PageRefreshEvent.
        ai = new SimpleSubscriberInfo(ContentLinkPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", PageRefreshEvent.class),
        });
        SUBSCRIBER_INFO.put(ai.getSubscriberClass(), ai);

    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> type) {
        SubscriberInfo ai = (SubscriberInfo) SUBSCRIBER_INFO.get(type);
        if (ai != null) {
            return ai;
        }

        return null;
    }
}
