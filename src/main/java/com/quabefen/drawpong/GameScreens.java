package com.quabefen.drawpong;

/**
 * The menu screens, each with its handler registered in DrawPongActivity.createGameScreenHandlers.
 */
public enum GameScreens {
	MainMenu, Survival, Help, SurvivalGameOver, AdventureMap, AdventureEndOfGame, AdventureIntroduction, Themes, About
}
