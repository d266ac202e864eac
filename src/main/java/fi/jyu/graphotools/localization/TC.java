/*
 * Translation categories. Each TK holds one in its translationCategory field, and
 * TextLocalizer.getTranslationCategories groups the keys under them.
 */
package fi.jyu.graphotools.localization;

/**
 * Translation Category.
 */
public enum TC {
	DisplaySettings,
	SimpleConquestInstanceSelector,
	Recorder,
	LevelSelector,
	Other,
	NewPlayer2,
	AdvancedConquestInstanceSelector,
	NewPlayer3,
	Connection,
	PlayergroupSelector,
	PlayerSelector,
	NewPlayer,
	DimensionAdaptation,
	ConquestLevelSelector,
	WelcomeScreen,
	LoginScreen,
	Games,
	LevelEditor,
	PlayerSelector2,
	SettingsScreen,
	FeedBackScreen,
	Registration,
	RewardScreen,
	Launcher,
	Shop,
	Item,
	Fluent,
	XP,
	License;

}
