package com.garrelor.iptv.android.epg.domain;

/**
 * A programme of the guide: its name, its channel, and its start and end as epoch milliseconds.
 */
public class EPGEvent {

  private String name;
  private long start;
  private long end;
  private EPGChannel channel;

  public EPGEvent(EPGChannel channel, long start, long end, String name) {
    this.channel = channel;
    this.start = start;
    this.end = end;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public EPGChannel getChannel() {
    return channel;
  }

  public long getStart() {
    return start;
  }

  public long getEnd() {
    return end;
  }
}
