/*
 * Adapts the channel-to-events map into index-based lists for the guide view, where channel i owns
 * events list i.
 */
package com.garrelor.iptv.android.epg.misc;

import com.garrelor.iptv.android.epg.EPGData;
import com.garrelor.iptv.android.epg.domain.EPGChannel;
import com.garrelor.iptv.android.epg.domain.EPGEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The guide over the channels grouped by EPGDataService, in the map's order.
 */
public class EPGDataImpl implements EPGData {

  private final List<EPGChannel> channels;
  private final List<List<EPGEvent>> events;

  public EPGDataImpl(Map<EPGChannel, List<EPGEvent>> data) {
    // The keySet and values of one map iterate in the same order, so the two copies line up by
    // index. The outer lists are copies, so later changes to the map are not seen.
    channels = new ArrayList<>(data.keySet());
    events = new ArrayList<>(data.values());
  }

  @Override
  public int getChannelCount() {
    return channels.size();
  }

  @Override
  public EPGChannel getChannel(int position) {
    return channels.get(position);
  }

  @Override
  public List<EPGEvent> getEvents(int channelPosition) {
    // Out-of-range positions throw IndexOutOfBoundsException from the list.
    return events.get(channelPosition);
  }

  @Override
  public EPGEvent getEvent(int channelPosition, int eventPosition) {
    return events.get(channelPosition).get(eventPosition);
  }

  @Override
  public boolean hasData() {
    // An empty map means no data, which makes the guide view draw only its background.
    return !channels.isEmpty();
  }
}
