package com.telteren.fantasyapp;

final class AudioplayerActivity$17 implements InfoCallback
{
  
  final AudioItem item;
  
  final AudioplayerActivity owner;
  
  AudioplayerActivity$17( AudioplayerActivity activity, AudioItem audioItem )
  {
    owner = activity;
    item = audioItem;
  }
  
  @Override
  public final void onInfoLoaded( TrackInfo info )
  {
    // Dialog 3 is closed before dialog 2 opens, so the two are never shown together.
    owner.removeDialog( 3 );
    AudioplayerActivity.access$5300( owner );
    owner.infoTitle = item.title;
    // Missing info blanks artist, album and genre so values from an earlier track do not remain.
    if ( info != null )
    {
      owner.infoArtist = info.artist;
      owner.infoAlbum = info.album;
      owner.infoGenre = info.genre;
    }
    else
    {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoGenre = "";
    }
    owner.infoComment = "";
    owner.infoDescription = item.description;
    AudioplayerActivity.access$5100( owner );
    // Set before showDialog(2), so the dialog is built with the flag already true.
    owner.showingTrackInfo = true;
    AudioplayerActivity.access$5500( owner );
    owner.showDialog( 2 );
  }
}
