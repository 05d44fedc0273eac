/*
 * One process-wide instance holds the single current handler, and a later setGameHandler replaces
 * the earlier one.
 */
package com.dralerix.melteno.template;

/**
 * Holds the handler that serves the game's requests.
 */
public class PubShareService {
    private static final PubShareService INSTANCE = new PubShareService();

    private GameHandlerInterface mGameHandler;

    public static PubShareService getInstance() {
        return INSTANCE;
    }

    public void setGameHandler(GameHandlerInterface gameHandler) {
        mGameHandler = gameHandler;
    }

    /**
     * Null until setGameHandler is called; UnityMessenger checks for that.
     */
    public GameHandlerInterface getGameHandler() {
        return mGameHandler;
    }
}
