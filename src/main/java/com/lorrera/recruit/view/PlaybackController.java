package com.lorrera.recruit.view;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;

/**
 * 课程视频的播放控制条，交给 PLVideoTextureView.setMediaController
 * <p>
 * The video view decides when the controls show; this class holds the options the screen picks.
 */
public class PlaybackController extends FrameLayout implements IMediaController {

    private final boolean fastForwardEnabled;
    private final boolean progressDisabled;

    /**
     * @param fastForwardEnabled 是否显示快进/快退
     * @param progressDisabled   是否禁止拖动进度
     */
    public PlaybackController(Activity activity, boolean fastForwardEnabled, boolean progressDisabled) {
        super(activity);
        this.fastForwardEnabled = fastForwardEnabled;
        this.progressDisabled = progressDisabled;
    }
}
