/*
 * Connects React Native props, events and commands to a CatalogView. Each prop setter passes its
 * value straight to the view. The exported map registers onItemPress and onFocused as bubbling
 * events, and the scrollToTop command is routed to the view. createViewInstance builds one
 * CatalogView for each JavaScript instance.
 */
package com.bravedex

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class RNCatalogViewManager : SimpleViewManager<CatalogView>() {

    override fun getName() = REACT_CLASS

    @ReactProp(name = "data")
    fun setData(view: CatalogView, data: ReadableArray?) {
        view.setData(data)
    }

    /**
     * When JavaScript omits or removes a float prop, React calls the setter with the declared
     * default, here 14, instead of skipping the call.
     */
    @ReactProp(name = "cardSpacing", defaultFloat = 14f)
    fun setCardSpacing(view: CatalogView, spacing: Float) {
        view.setCardSpacing(spacing)
    }

    @ReactProp(name = "titleToCarouselSpacing", defaultFloat = 10f)
    fun setTitleToCarouselSpacing(view: CatalogView, spacing: Float) {
        view.setTitleToCarouselSpacing(spacing)
    }

    @ReactProp(name = "titleSize", defaultFloat = 28f)
    fun setTitleSize(view: CatalogView, size: Float) {
        view.setTitleSize(size)
    }

    @ReactProp(name = "previewHeight", defaultFloat = 0f)
    fun setPreviewHeight(view: CatalogView, height: Float) {
        view.setPreviewHeight(height)
    }

    /**
     * Bubbling registration lets these events travel up the JavaScript component tree under the
     * same handler names.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any>? =
        MapBuilder.builder<String, Any>()
            .put("onItemPress", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onItemPress")))
            .put("onFocused", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFocused")))
            .build()

    override fun getCommandsMap(): Map<String, Int>? =
        MapBuilder.of("scrollToTop", COMMAND_SCROLL_TO_TOP)

    override fun receiveCommand(root: CatalogView, commandId: String?, args: ReadableArray?) {
        // The command is matched on its id string, so only scrollToTop scrolls; every other id and
        // all args are ignored.
        when (commandId) {
            "scrollToTop" -> root.scrollToTop()
        }
    }

    override fun createViewInstance(reactContext: ThemedReactContext): CatalogView =
        CatalogView(reactContext)

    companion object {
        const val REACT_CLASS = "RNCatalogView"
        const val COMMAND_SCROLL_TO_TOP = 1
    }
}
