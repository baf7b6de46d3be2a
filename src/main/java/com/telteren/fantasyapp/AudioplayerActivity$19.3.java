package com.telteren.fantasyapp;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{

  final AudioplayerActivity owner;
  
  AudioplayerActivity$19( AudioplayerActivity activity )
  {
    owner = activity;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog( 3 );
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText( owner, R.string.unable_to_get_track_info, 1 ).show();
  }
}
