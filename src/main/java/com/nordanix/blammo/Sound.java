/*
 * Wraps one Android MediaPlayer that plays a sound from the app's assets. It prepares the player
 * in the background and holds back a play request until preparation finishes. playerSetup creates
 * the player, registers this object for the prepared, completion and error callbacks, and starts
 * prepareAsync. startPlay either starts a prepared player or records playPending and shouldLoop
 * for onPrepared to act on. On completion the player is released and the renderer is told, and a
 * later startPlay rebuilds the player from the stored file path.
 */
package com.nordanix.blammo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import java.io.IOException;

public class Sound implements OnCompletionListener, OnPreparedListener, OnErrorListener {

	private MediaPlayer			player;
	private int					playerHandle;
	private int					playerId;
	private boolean				paused;
	private boolean				prepared;
	/**
	 * Set when play is requested before preparation finishes; onPrepared consumes it.
	 */
	private boolean				playPending;
	private boolean				shouldLoop;
	private String 				filePath;
	private BlammoRenderer		parent;
	private String				TAG = "Sound";
	private Context 			context;

	public Sound(String filepath, int id, BlammoRenderer renderer, Context mContext ) {
		playerId = id;
		parent = renderer;
		filePath = filepath;
		context = mContext;
		playerSetup(filepath);
	}
	
	/**
	 * Reuses an existing player and resets the prepared and paused flags. If any step throws,
	 * prepared stays false, so startPlay only queues a pending play.
	 */
	public void playerSetup (String filepath){
		if (player == null) {
			try {
				player = new MediaPlayer();
			} catch (Exception e) {
				Log.e(TAG, "new MediaPlayer exception?");
				e.printStackTrace();
				return;
			}
		}
		
		prepared = false;
		paused = false;
		
		try {
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			AssetFileDescriptor afd = context.getAssets().openFd(filepath);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
			afd.close();
			player.prepareAsync();
			
		} catch (IOException e) {
			Log.e(TAG, "IOException was thrown when setDataSource was called on filename " + filepath);
		} catch (IllegalStateException e) {
			Log.e(TAG, "IllegalStateException was thrown when setDataSource was called on filename " + filepath);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException was thrown when setDataSource was called on filename " + filepath);
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException was thrown when setDataSource was called on filename " + filepath);
		} catch (Exception e) {
			Log.e(TAG, "Sound exception found");
			e.printStackTrace();
		}
	}

	public void setPointer(int p) {
		playerHandle = p;
	}

	public void setFollowUpTrack(int p, boolean shouldLoop) {
		player.setLooping(false);
	}

	public void setLooping(boolean loop) {
		shouldLoop = loop;
	}
	
	public boolean isLooping() {
		return shouldLoop;
	}
	
	public boolean isPaused() {
		return paused;
	}

	public boolean hasId(int id) {
		return (playerId == id);
	}

	/**
	 * Reports false when there is no player or the player's query throws.
	 */
	public boolean isPlaying() {
		if (player != null) {
			try {
			    return player.isPlaying();
			} catch (Exception e) {}
		}
		
		return false;
	}

	public void startPlay(boolean loop) {
		try{
			// After completion or stop the player is null, so setup starts again and the play
			// waits for onPrepared.
			if( player == null ){
				playerSetup(filePath);
				playPending = true;
				shouldLoop = loop;
			}
			else if (prepared) {
				try {
					// A player that is already playing is left alone, so its looping setting is
					// not changed by this call.
					if (!player.isPlaying()) {
						player.setLooping(loop);
						player.start();
						paused = false;
					}
					
				} catch (IllegalStateException e) {
					Log.e(TAG, "start: illegal state exception!");
				} catch (NullPointerException e) {
					Log.e(TAG, "start: NullPointerException ");
				}
			} else {
				// music player not finished preparing, so remember to immediately start upon completion
				playPending = true;
				shouldLoop = loop;
			}
		}
		catch( Exception e ){
			Log.d( "Sound", "An error occured in startPlay");
		}
	}

	public void pause() {
		if (player != null) {
			// A play still waiting for preparation is dropped, so the track stays paused once prepared.
			playPending = false;
			try {
				player.pause();
				paused = true;
			} catch (IllegalStateException e) {
				Log.e(TAG, "pause: illegal state exception!");
			}
		}
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop: illegal state exception!");
			}
			destroyPlayer();
		}
	}
	
	public void destroyPlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		prepared = false;
		destroyPlayer();
		
		// The renderer is notified only after the release, so isPlaying already reports false to
		// it.
		parent.trackPlaybackComplete(this);
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// the mediaplayer is now prepared and ready to play, so if anyone tried to play this song while it was preparing, it should start now
		try {
			// Ignores callbacks from a player that was released and replaced since it began
			// preparing.
			if( mp != player || mp == null ){
				return;
			}
			prepared = true;
			if (playPending) {
				// startPlay applies the looping flag; the pending flag is cleared first, so this
				// start runs only once.
				playPending = false;
				startPlay(shouldLoop);
				// Once the pending start has run, isLooping reports false even if the track was
				// started looping.
				shouldLoop = false;
			}
		}
		catch( Exception e ){
			Log.e( "SOUND", "Error in onPrepared: " + e.getMessage() );
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer go on to call onCompletion, so an error also releases
		// the player and notifies the renderer.
		return false;
	}

	public int getHandle() {
		return playerHandle;
	}

}
