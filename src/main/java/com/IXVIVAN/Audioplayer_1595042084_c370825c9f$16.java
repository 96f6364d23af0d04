/*
 * Forwards a load result for the captured item to the player's static onTrackLoaded, and stores a
 * resolve error message on the player only for the two listed codes.
 */
package com.IXVIVAN;

final class Audioplayer_1595042084_c370825c9f$16 implements AudioLoader.Callback
	{

		Audioplayer_1595042084_c370825c9f$16(Audioplayer_1595042084_c370825c9f player, AudioItem audioItem)
		{
			this.player = player;
			this.audioItem = audioItem;
		}

		@Override
		public final void onResolved(LoadResult result)
		{
			Audioplayer_1595042084_c370825c9f.onTrackLoaded(player, audioItem, result);
		}

		@Override
		public final void onResolveError(String message, int code)
		{
			// Only error codes -3 and -1 keep their message
			if (code == -3 || code == -1)
			{
				player.lastResolveError = message;
			}
		}

		/**
		 * Both fields are set once in the constructor and only read by the two callbacks.
		 */
		final Audioplayer_1595042084_c370825c9f player;
		final AudioItem audioItem;
	}
