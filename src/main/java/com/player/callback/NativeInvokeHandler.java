/*
 * Answers the query the player makes through the handler that openVideo installs, using the
 * owner's option list. This carries a hw_decoder option set after a decoder failure into the next
 * player.
 */
package com.player.callback;

import com.player.panorama.OptionCategory;
import com.player.panorama.PanoOption;

class NativeInvokeHandler implements tv.danmaku.ijk.media.player.s {
    // Answers from the enabled "hw_decoder" codec option; true when there is none.
    @Override
    public boolean a(String name, int arg1, int arg2, String extra) {
        if (owner.playerConfig != null && owner.optionList != null) {
            for (PanoOption option : owner.optionList) {
                if (option.isValid()) {
                    if (option.key.equalsIgnoreCase("hw_decoder")&&
                            option.category == OptionCategory.OPT_CATEGORY_CODEC) {
                        // Any value other than a case-insensitive "true" parses to false, so
                        // "false" turns the option off.
                        return Boolean.parseBoolean(option.value);
                    }
                }
            }
            return true;
        } else {
            return true;
        }
    }

    final IjkMediaPlayerPlane owner;

    NativeInvokeHandler(IjkMediaPlayerPlane owner) {
        this.owner = owner;
    }
}
