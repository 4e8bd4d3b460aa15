// Stand-in for UMeng social 6.x UMediaObject (not served): media attached to a share.
package com.umeng.socialize.media;

public interface UMediaObject {
}
