// Stand-in for UMeng social 6.0-6.3 ShareContent (not served): what a share carries.
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

public class ShareContent {
    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public UMediaObject mMedia;
}
