// Stand-in for UMeng social 6.x UMShareListener (not served): sharing is not rebuilt, so nothing is ever reported.
package com.umeng.socialize;

/**
 * Declares no callbacks, unlike UMeng's onResult, onError and onCancel.
 */
public interface UMShareListener {
}
