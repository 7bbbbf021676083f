/*
 * Declares a marker annotation with source retention, so it never reaches compiled bytecode.
 */
package com.ixletor.vstb7.platform.model

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class PrivacyAndSecurityRule
