/*
 * Carries an optional critical-update flag and an optional app store URL.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class UpdatePojo(val isCritical: Boolean?, val appStoreUrl: String?)
