/*
 * Connects React Native to an EPGGridView. The bulk props map is passed to the view as given. The
 * selected channel id is trimmed, and a blank value becomes null, before the view receives it.
 * Scroll settings are forwarded unchanged. onProgramPress and onChannelPress are registered as
 * direct events, so they reach only the view's own handler and do not bubble. The
 * scrollToCurrentTime command is dispatched by its numeric id.
 */
package com.bravedex.epggridmodule

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class EPGGridViewManager : SimpleViewManager<EPGGridView>() {
    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Example: "  ch1 " becomes "ch1", while "   " and "" become null, so the view sees a single
     * value meaning no selection.
     */
    private fun normalizeSelectedChannelId(selectedChannelId: String?): String? {
        if (selectedChannelId == null) return null
        val trimmed = selectedChannelId.trim()
        return trimmed.takeIf { it.isNotEmpty() }
    }

    @ReactProp(name = "props")
    fun setProps(view: EPGGridView, props: ReadableMap?) {
        view.setProps(props)
    }

    @ReactProp(name = "onProgramPress")
    fun setOnProgramPress(view: EPGGridView, enabled: Boolean) {
        // The prop is accepted but its value is not used here.
    }

    @ReactProp(name = "onChannelPress")
    fun setOnChannelPress(view: EPGGridView, enabled: Boolean) {
        // The prop is accepted but its value is not used here.
    }

    @ReactProp(name = "selectedChannelId")
    fun setSelectedChannelId(view: EPGGridView, selectedChannelId: String?) {
        view.setSelectedChannelId(normalizeSelectedChannelId(selectedChannelId))
    }

    /**
     * Defaults to true, so auto-scrolling stays on when JavaScript omits the prop.
     */
    @ReactProp(name = "autoScrollToCurrentTime", defaultBoolean = true)
    fun setAutoScrollToCurrentTime(view: EPGGridView, value: Boolean) {
        view.setAutoScrollToCurrentTime(value)
    }

    override fun getCommandsMap(): Map<String, Int>? {
        return MapBuilder.of("scrollToCurrentTime", COMMAND_SCROLL_TO_CURRENT_TIME)
    }

    override fun receiveCommand(view: EPGGridView, commandId: String?, args: ReadableArray?) {
        // The id arrives as a string and is parsed to an int. "1" scrolls to the current time,
        // while null or non-numeric ids do nothing.
        when (commandId?.toIntOrNull()) {
            COMMAND_SCROLL_TO_CURRENT_TIME -> view.scrollToCurrentTime()
        }
    }

    /**
     * The view receives 20.0 whenever the prop is absent.
     */
    @ReactProp(name = "initialScrollLeftPaddingOffset", defaultDouble = 20.0)
    fun setInitialScrollLeftPaddingOffset(view: EPGGridView, value: Double) {
        view.setInitialScrollLeftPaddingOffset(value)
    }

    override fun createViewInstance(reactContext: ThemedReactContext): EPGGridView {
        return EPGGridView(reactContext)
    }

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any>? {
        return MapBuilder.builder<String, Any>()
            .put("onProgramPress", MapBuilder.of("registrationName", "onProgramPress"))
            .put("onChannelPress", MapBuilder.of("registrationName", "onChannelPress"))
            .build()
    }

    companion object {
        const val REACT_CLASS = "EPGView"
        const val COMMAND_SCROLL_TO_CURRENT_TIME = 1
    }
}
