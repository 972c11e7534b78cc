package com.elvator.phoneapp.speakmanager;

/**
 * An item in the synthesis request queue. Requires that {@link #run()},
 * {@link #stop(boolean)}, {@link #suspend()} and {@link #continuous()} be implemented.
 */
abstract class PlaybackQueueItem implements Runnable
{
	/**
	 * Reports start, done and error back to the owner of the utterance.
	 */
	interface UtteranceProgressDispatcher {
		public void dispatchOnDone();
		public void dispatchOnStart();
		public void dispatchOnError();
	}

	private final UtteranceProgressDispatcher mDispatcher;
	/**
	 * Mutable and public. PlaybackSynthesisCallback overwrites it on every audio chunk.
	 */
	public int mQueueType;

    PlaybackQueueItem(UtteranceProgressDispatcher dispatcher, int queueType) {
        mDispatcher = dispatcher;
        mQueueType = queueType;
    }

    protected UtteranceProgressDispatcher getDispatcher() {
        return mDispatcher;
    }

    @Override
    public abstract void run();

    abstract void stop(boolean isError);
    
    abstract void suspend();
	
	abstract void continuous();
}
