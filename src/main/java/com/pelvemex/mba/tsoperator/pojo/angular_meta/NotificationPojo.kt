/*
 * Pairs an optional type label with an optional message string.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class NotificationPojo(val type: String?, val message: String?)
