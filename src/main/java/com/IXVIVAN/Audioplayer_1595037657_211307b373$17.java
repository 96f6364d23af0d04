/*
 * Track-info listener for one AudioItem. When details arrive it removes dialog 3 and clears
 * pending track info. It then fills the owner's info fields from the item and the TrackInfo,
 * updates the dialog, sets showingTrackInfo, refreshes the views and shows dialog 2.
 */
package com.IXVIVAN;

final class Audioplayer_1595037657_211307b373$17 implements TrackInfoListener {
            final Audioplayer_1595037657_211307b373 owner;

    final AudioItem item;

            Audioplayer_1595037657_211307b373$17(final Audioplayer_1595037657_211307b373 activity, final AudioItem item) {
                owner = activity;
                this.item = item;
            }

            @Override
            public final void onDetails(final TrackInfo trackinfo) {
                owner.removeDialog(3);
                Audioplayer_1595037657_211307b373.clearPendingTrackInfo(owner);
                owner.infoTitle = item.title;
                // A null trackinfo still opens the dialog, with artist, album and genre set to
                // empty strings so values from an earlier track do not remain.
                if (trackinfo != null) {
                    owner.infoArtist = trackinfo.artist;
                    owner.infoAlbum = trackinfo.album;
                    owner.infoGenre = trackinfo.genre;
                } else {
                    owner.infoArtist = "";
                    owner.infoAlbum = "";
                    owner.infoGenre = "";
                }
                // The comment is always cleared, because nothing from TrackInfo is used for it
                // here.
                owner.infoComment = "";
                owner.infoUrl = item.url;
                Audioplayer_1595037657_211307b373.updateTrackInfoDialog(owner);
                owner.showingTrackInfo = true;
                Audioplayer_1595037657_211307b373.refreshViews(owner);
                owner.showDialog(2);
            }
        }
