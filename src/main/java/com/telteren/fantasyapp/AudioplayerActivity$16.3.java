package com.telteren.fantasyapp;

/**
 * Download callback bound to one item and its activity.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener
{
  
  final AudioItem item;
  
  final AudioplayerActivity owner;
  
  AudioplayerActivity$16( AudioplayerActivity activity, AudioItem audioItem )
  {
    owner = activity;
    item = audioItem;
  }
  
  @Override
  public final void onDownloaded( Download download )
  {
    // Passes the item together with the finished download back to the activity.
    AudioplayerActivity.access$3300( owner, item, download );
  }

  /**
   * Any other code leaves downloadError at its previous value.
   */
  @Override
  public final void onError( String error, int which )
  {
    // only these two error codes keep the message
    if ( which == -3 || which == -1 )
      owner.downloadError = error;
  }
}
