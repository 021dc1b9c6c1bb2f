// Stand-in for PLDroidPlayer IMediaController: the playback controls attached to a video view; the stand-in view drives none.
package com.pili.pldroid.player;

public interface IMediaController {
}
