package com.telteren.fantasyapp;

/**
 * Shows the item's info with artist, album and genre blanked, as when no track info is available.
 */
final class AudioplayerActivity$18 implements Runnable
{
  
  final AudioItem item;
  
  final AudioplayerActivity owner;
  
  AudioplayerActivity$18( AudioplayerActivity activity, AudioItem audioItem )
  {
    owner = activity;
    item = audioItem;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog( 3 );
    AudioplayerActivity.access$5300( owner );
    AudioplayerActivity.access$5500( owner );
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoGenre = "";
    owner.infoComment = "";
    // The title and description always come from the item itself.
    owner.infoDescription = item.description;
    AudioplayerActivity.access$5100( owner );
    owner.showingTrackInfo = true;
    owner.showDialog( 2 );
  }
}
