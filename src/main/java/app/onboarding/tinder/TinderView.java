package app.onboarding.tinder;

import android.content.Context;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module;

/**
 * The show picker's screen, as TinderPresenter drives it.
 */
public interface TinderView {
    Context getContext();

    void showContent();

    void showEmptyState();

    void showRegisterForm(Module module);

    void setTitle(String text);

    void setButtonText(String text);
}
