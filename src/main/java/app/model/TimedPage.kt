/*
 * Pairs a Page with a Long timestamp, with no other behaviour.
 */
package app.model

import nz.co.obretor.ondemand.play.model.page.Page

class TimedPage(val data: Page, val timestamp: Long)
