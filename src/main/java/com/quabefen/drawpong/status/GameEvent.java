package com.quabefen.drawpong.status;

/**
 * What last happened in a game. Tutorial events are keyed by "event_" plus the lower-case name.
 */
public enum GameEvent {
	StartGame, FinishGame, CompletedGame, HitPaint, HitGameItem, HitPlayBall, LoseBall, GetSafeGround, LoseSafeGround,
	GetHighScore, GetAchievement, PaintLow, PaintNotLow, DrawChalk, DrawingWithNoPaint, FinishedDrawing,
	ScrollSpeedChanged, TemporalEffectVanishing
}
