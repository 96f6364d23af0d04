package com.IXVIVAN;

final class Audioplayer_1595043297_e75d5c61ab$18 implements Runnable {
    final Audioplayer_1595043297_e75d5c61ab owner;
    final AudioItem item;

    Audioplayer_1595043297_e75d5c61ab$18( Audioplayer_1595043297_e75d5c61ab $owner, AudioItem $item_ ) {
        this.owner = $owner;
        this.item = $item_;
    }

    @Override
    public final void run() {
        owner.removeDialog( 3);
        Audioplayer_1595043297_e75d5c61ab.access$4500( owner);

        owner.infoTrackName = item.title;
        owner.infoTitle = "";
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        Audioplayer_1595043297_e75d5c61ab.access$4300( owner);

        owner.showingTrackInfo = true;
        Audioplayer_1595043297_e75d5c61ab.access$4700( owner);
        owner.showDialog( 2);
    }
}
