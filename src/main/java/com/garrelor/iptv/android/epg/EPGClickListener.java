/*
 * Receives taps on the guide: a channel by position, an event by channel and event position, and
 * the reset button.
 */
package com.garrelor.iptv.android.epg;

import com.garrelor.iptv.android.epg.domain.EPGChannel;
import com.garrelor.iptv.android.epg.domain.EPGEvent;

public interface EPGClickListener {

  void onChannelClicked(int position, EPGChannel channel);

  void onEventClicked(int channelPosition, int eventPosition, EPGEvent event);

  void onResetButtonClicked();
}
