// Stand-in for libVLC's library type (see LibVLC): what a player and a media are made from.
package org.videolan.libvlc.interfaces;

public interface ILibVLC {
}
