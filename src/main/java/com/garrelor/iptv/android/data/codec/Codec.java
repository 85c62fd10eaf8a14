/*
 * Empty abstract base that XzCodec extends. It declares no members.
 */
package com.garrelor.iptv.android.data.codec;

public abstract class Codec {

}
