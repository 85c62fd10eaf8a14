/*
 * Read access to guide contents by index: the channel count, a channel, its events or one event,
 * and whether any data exists.
 */
package com.garrelor.iptv.android.epg;

import com.garrelor.iptv.android.epg.domain.EPGChannel;
import com.garrelor.iptv.android.epg.domain.EPGEvent;

import java.util.List;

public interface EPGData {

  int getChannelCount();

  EPGChannel getChannel(int position);

  List<EPGEvent> getEvents(int channelPosition);

  EPGEvent getEvent(int channelPosition, int eventPosition);

  boolean hasData();
}
