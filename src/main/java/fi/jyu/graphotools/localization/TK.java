/*
 * Defines the game's fixed set of translation keys, and pairs each key with a TC constant and an
 * English default string, both kept in public fields. The constructor stores the two values once
 * per constant when the enum class initializes, in declaration order. The main method walks
 * values() in that same order and prints each constant's name beside its default. It turns
 * embedded newlines into a visible backslash-n so that every entry fits on one output line. The
 * enum does no lookups of its own; it only supplies the keys and their fallback texts.
 */
package fi.jyu.graphotools.localization;

/**
 * Translation key definitions for the game
 * 
 * This enum determines where in the language files the translation keys are
 * searched for.
 *
 */
public enum TK {
	/**
	 * Each key's category comes only from its first argument, not from the block it sits in. This
	 * entry carries TC.Recorder although it sits above the display-settings block. Moving a line
	 * between blocks changes the key's ordinal and its place in main's printout, but not its
	 * category.
	 */
	recorder_recordErrorText(TC.Recorder, "Couldn't send the recording.\nIt will be sent next time you start the game."),
	/**
	 * Texts in this block are plain labels with no format specifiers, so they can be shown as
	 * stored. The renderer names appear only as literal words inside the strings.
	 */
	displaysettings_AWTInfo(TC.DisplaySettings, "The default rendering method of Java"),
	displaysettings_rendererType(TC.DisplaySettings, "Renderer"),
	displaysettings_resolutionTitle(TC.DisplaySettings, "Screen resolution"),
	displaysettings_lowPerformanceName(TC.DisplaySettings, "Low Performance Computer"),
	displaysettings_desktopResolution(TC.DisplaySettings, "Desktop resolution"),
	displaysettings_desktopResolutionInfo(TC.DisplaySettings, "Desktop aspect ratio is preferred when playing in full screen mode."),
	displaysettings_aspectRatio(TC.DisplaySettings, "aspect ratio"),
	displaysettings_LWJGLInfo(TC.DisplaySettings, "Fastest, requires a 3D display card"),
	displaysettings_fullScreenName(TC.DisplaySettings, "Full screen"),
	displaysettings_SDLInfo(TC.DisplaySettings, "For especially slow computers"),
	/**
	 * The prefix of a constant's name and its category are independent. This "game_" key is filed
	 * under TC.DisplaySettings, so the prefix can't be used to predict the category.
	 */
	game_volumebutton(TC.DisplaySettings, "Volume"),
	/**
	 * This is a single yes/no question stored as one string. It contains no newline, so main
	 * prints it unchanged.
	 */
	renderer_changeRenderer(TC.DisplaySettings, "You have requested to change the renderer. The game must be restarted to see the changes. Do you want to shut down the game?"),
	
	/**
	 * Keys with the conquest_ prefix are spread over three categories: this block, the
	 * AdvancedConquestInstanceSelector block further down, and the ConquestLevelSelector block.
	 * Check the TC argument rather than the name when filing a new conquest key.
	 */
	conquest_advanced_view(TC.SimpleConquestInstanceSelector, "Advanced view"),
	conquest_continue_game(TC.SimpleConquestInstanceSelector, "Continue game"),
	conquest_join_game(TC.SimpleConquestInstanceSelector, "Join game"),
	conquest_start_game(TC.SimpleConquestInstanceSelector, "Start a new game"),
	conquest_instance_login_failed(TC.SimpleConquestInstanceSelector, "Login to game instance failed"),
	
	/**
	 * The Recorder keys here are not in any order that matters to the code. Their order in the
	 * source only sets their ordinals and their order in main's output.
	 */
	recorder_testMicButton(TC.Recorder, "Test Mic"),
	recorder_recordScreenCaption(TC.Recorder, "Recording Screen"),
	recorder_transferCaption(TC.Recorder, "Submitting to server..."),
	recorder_transferText(TC.Recorder, "Please wait while we submit the recording to our server."),
	recorder_testRecordingQueryText(TC.Recorder, "Did you hear what was recorded properly?"),
	recorder_recordFinishCaption(TC.Recorder, "Recording sent successfully"),
	recorder_startRecordingButton(TC.Recorder, "Record"),
	recorder_testStep1Caption(TC.Recorder, "Recording..."),
	recorder_startTest(TC.Recorder, "Start the test"),
	recorder_recordErrorCaption(TC.Recorder, "Sending the recording failed"),
	recorder_recordbutton(TC.Recorder, "Recording"),
	recorder_noTestPlayer(TC.Recorder, "Recording on the testing player is not allowed. Please use another player."),
	recorder_testMicCaption(TC.Recorder, "Microphone Test"),
	recorder_stopRecordingButton(TC.Recorder, "Stop Recording"),
	recorder_testStep1AlternateCaption(TC.Recorder, "Playing..."),
	recorder_recordFinishText(TC.Recorder, "Your recording was sent successfully. You can now return to the recording screen."),
	recorder_recordScreenStep1Caption(TC.Recorder, "Recording..."),
	/**
	 * The \n inside the literal is a real newline character. main rewrites it as the two
	 * characters backslash and n, so this entry still prints on a single line.
	 */
	recorder_testMicText(TC.Recorder, "Let's test if your microphone is working correctly.\nPress the button below to start recording, and speak into the mic."),
	recorder_recordScreenStep1Text(TC.Recorder, "The recording is now in progress. Press the button below when you're done."),
	recorder_recordingTips(TC.Recorder, "TRANSLATION MISSING"),
	recorder_recordScreenText(TC.Recorder, "Press the button below to start recording.\nIf you want to test your microphone again, press the button at the bottom."),
	recorder_testStep1Text(TC.Recorder, "Recording for five seconds, and playing it back afterwards."),
	
	/**
	 * This category holds the LevelSelector texts under three name prefixes (game_, general_ and
	 * others further down), so the prefix again says nothing about the category.
	 */
	game_selectPlayer(TC.LevelSelector, "Select player"),
	game_playerSettings(TC.LevelSelector, "Player Settings"),
	game_mouseTutorialButton(TC.LevelSelector, "Mouse tutorial"),
	game_continue(TC.LevelSelector, "Continue"),
	game_previousLevelsButton(TC.LevelSelector, "Previous levels"),
	/**
	 * The upper-case wording is part of the stored default itself. Nothing in this enum changes
	 * letter case, so the text is shown exactly as written.
	 */
	general_stickerBook(TC.LevelSelector, "STICKER BOOK"),
	general_abcBook(TC.LevelSelector, "ABC BOOK"),
	general_mathBook(TC.LevelSelector, "MATH BOOK"),
	general_storyBook(TC.LevelSelector, "STORIES"),
	/**
	 * The diploma text is split over two keys, Part1 and Part2. Each translation therefore holds
	 * only its own half, and the order in which the halves are shown is not fixed here.
	 */
	general_diplomaPart1(TC.LevelSelector, "DIPLOMA"),
	general_diplomaPart2(TC.LevelSelector, "has played through the game"),
	general_workBook(TC.LevelSelector, "WORK BOOK"),
	general_levelsets(TC.LevelSelector, "Game content"),
	general_sessionExposureTime(TC.LevelSelector, "Session exposure"),
	general_totalExposureTime(TC.LevelSelector, "Total exposure"),

	/**
	 * TC.Other collects texts with no more specific category. Keys with the game_ and general_
	 * prefixes are mixed in this block.
	 */
	helpmodule_helpButton(TC.Other, "Help"),
	game_confirmSkippingTitle(TC.Other, "Skip the level?"),
	game_wrongText(TC.Other, "Incorrect"),
	game_correctText(TC.Other, "Correct"),
	game_true(TC.Other, "True"),
	game_false(TC.Other, "False"),
	game_error(TC.Other, "Error!"),
	game_confirmSkippingText(TC.Other, "Do you want to skip this level and move to the next one?"),
	game_quitButton(TC.Other, "Exit"),
	game_noPictureYetButton(TC.Other, "Pictureless Players"),
	game_noPictureYetButtonToolTip(TC.Other, "Choose a character for a new player."),
	general_yesOption(TC.Other, "Yes"),
	general_quizCorrect(TC.Other, "Correct!"),
	general_noOption(TC.Other, "No"),
	general_errorTitle(TC.Other, "Error!"),
	general_crashInfo(TC.Other, "The program crashed and will now close automatically."),
	general_instanceRunningTitle(TC.Other, "Game instance already running!"), 
	general_noWriteAccess(TC.Other, "The game does not have writing access to the user profile."),
	general_instanceRunning(TC.Other, "Another instance of the game is already running on this computer. Do you want to start another?"),
	/**
	 * The default holds one %s. If the string is used as a java.util.Formatter pattern with one
	 * argument, that argument replaces the marker. Called with no argument, Formatter throws
	 * MissingFormatArgumentException.
	 */
	general_check_date(TC.Other, "Your computer date %s appears to be wrong. Please check the date."),
	general_check_date_title(TC.Other, "Check the computer date"),
	general_play(TC.Other, "Play"),
	general_start(TC.Other, "Start"),
	
	/**
	 * These three keys are the only entries filed under TC.License.
	 */
	eula_title(TC.License, "End User License Agreement"),
	eula_agree(TC.License, "I have read and agree to these terms"),
	eula_refuse(TC.License, "I refuse"),
	
	newPlayerScreen_teacherGuide(TC.NewPlayer2, ""),
	/**
	 * The NewPlayer2 texts are field labels and short prompts with no format specifiers.
	 */
	newPlayerScreen_parentTelephone(TC.NewPlayer2, "Parent's telephone number"),
	newPlayerScreen_parentHomeAddress(TC.NewPlayer2, "Parent's home address"),
	newPlayerScreen_canContactParent(TC.NewPlayer2, "The parent may be contacted if more information about the player is needed to improve training efficiency."),
	newPlayerScreen_parentLastName(TC.NewPlayer2, "Parent's last name"),
	newPlayerScreen_teacherGuideButton(TC.NewPlayer2, "Open"),
	newPlayerScreen_teacherGuideLink(TC.NewPlayer2, ""),
	newPlayerScreen_parentFirstName(TC.NewPlayer2, "Parent's first name"),
	newPlayerScreen_parentEmail(TC.NewPlayer2, "Parent e-mail address."),
	newPlayerScreen_checkFields(TC.NewPlayer2, "Please check the following fields"),
	newPlayerScreen_toQuestionnaire(TC.NewPlayer2, "To questionnaire"),
	newPlayerScreen_questionnaireText(TC.NewPlayer2, "Please fill the following questionnaire"),
	newPlayerScreen_questionnaireDone(TC.NewPlayer2, "I have filled the questionnaire"),
	
	/**
	 * Several defaults in this block contain a single %s. For example, formatting
	 * conquest_game_time_left with the integer 5 yields "Game time left 5 minutes", because %s
	 * accepts any object and prints its string form.
	 */
	conquest_simple_view(TC.AdvancedConquestInstanceSelector, "Simple view"),
	conquest_refresh_list(TC.AdvancedConquestInstanceSelector, "Refresh list"),
	conquest_players_count(TC.AdvancedConquestInstanceSelector, "Players"),
	conquest_instance_name_info(TC.AdvancedConquestInstanceSelector, "The name is used to identify the game instance in the listing of available ones"),
	conquest_instance_password_info(TC.AdvancedConquestInstanceSelector, "Password can be used to prevent unknown players from joining the game"),
	conquest_grid_size(TC.AdvancedConquestInstanceSelector, "Game grid size"),
	conquest_game_length(TC.AdvancedConquestInstanceSelector, "Game length"),
	conquest_create_game(TC.AdvancedConquestInstanceSelector, "Create new game"),
	conquest_leave_game(TC.AdvancedConquestInstanceSelector, "Leave the game instance"),
	conquest_surrender_title(TC.AdvancedConquestInstanceSelector, "Surrender"),
	conquest_surrender_text(TC.AdvancedConquestInstanceSelector, "Are you sure you want to surrender and leave the game instance?"),
	conquest_tab_joined_games(TC.AdvancedConquestInstanceSelector, "Joined games"),
	conquest_tab_open_games(TC.AdvancedConquestInstanceSelector, "Open games"),
	conquest_tab_new_game(TC.AdvancedConquestInstanceSelector, "New game"),
	/**
	 * A %s marker also accepts a String or a Long, while a %d marker would reject a String with
	 * IllegalFormatConversionException. The choice of marker therefore sets the argument types
	 * that callers may pass.
	 */
	conquest_game_time_left(TC.AdvancedConquestInstanceSelector, "Game time left %s minutes"), 
	conquest_join_time_left(TC.AdvancedConquestInstanceSelector, "Join time left %s minutes"),
	conquest_game_waiting_for_players(TC.AdvancedConquestInstanceSelector, "waiting for players"),
	conquest_game_started(TC.AdvancedConquestInstanceSelector, "started"),
	
	/**
	 * The NewPlayer3 texts are full sentences without placeholders. Any text taken from the player
	 * must be joined on outside these defaults.
	 */
	newPlayerScreen_noPlayersHelp(TC.NewPlayer3, "Press the New Player button to create a player."),
	newPlayerScreen_newPlayerImageSelect(TC.NewPlayer3, "Choose the character for the new player. The child will need to select this every time they play."),
	newPlayerScreen_playerNameExists(TC.NewPlayer3, "A player with this name already exists, please choose another name."),
	newPlayerScreen_playerHasBeenCreated(TC.NewPlayer3, "This player has already been created. Here are the login details for the player."),
	newPlayerScreen_failedPlayerCreate(TC.NewPlayer3, "The server didn't accept the player. Try again later. If the error persists, contact user support."),
	newPlayerScreen_playerOnHold(TC.NewPlayer3,"The player's information might already be submitted to the game. Please wait while we check the case. The email will be sent when we are ready."),
	
	/**
	 * The Connection defaults are status lines and error lines. Apart from the split download-size
	 * message, none of them contains placeholders or newlines.
	 */
	connection_connecting(TC.Connection, "Setting up database connection"),
	connection_nonetwork(TC.Connection, "Network unavailable"),
	connection_synchingPics(TC.Connection, "Synchronizing player pictures"),
	connection_loadingPlayers(TC.Connection, "Loading available players"),
	connection_sendingSettings(TC.Connection, "Sending settings"),
	connection_sendingRewards(TC.Connection, "Sending rewards"),
	connection_synchingFiles(TC.Connection, "Synchronizing files for player"),
	connection_downloading(TC.Connection, "Downloading game update"),
	connection_connectionFailed(TC.Connection, "Couldn't open connection to database."),
	connection_sendingStats(TC.Connection, "Sending statistics"),
	/**
	 * The size-mismatch message is kept as two fragments, with no number in either one. Any values
	 * placed between or after them are supplied outside this enum.
	 */
	connection_downloadSizeWrong1(TC.Connection, "Downloaded size"),
	connection_downloadSizeWrong2(TC.Connection, "did not match file size"),
	connection_synchingLogs(TC.Connection, "Synchronizing game logs"),
	connection_sendingLog(TC.Connection, "Sending game log"),
	connection_sendingPlayedLevels(TC.Connection, "Sending played levels"),
	
	/**
	 * The PlayergroupSelector block also contains three general_ keys at its end and one
	 * LevelSelector key, so membership follows the TC argument alone.
	 */
	playergroup_edit_group(TC.PlayergroupSelector, "Edit group"),
	playergroup_delete_group_title(TC.PlayergroupSelector, "Delete group"),
	playergroup_delete_group_message(TC.PlayergroupSelector, "Do you want to delete the player group?"),
	playergroup_group_selection_title(TC.PlayergroupSelector, "Player group selection"),
	playergroup_new_group(TC.PlayergroupSelector, "New group"),
	playergroup_no_players_in_group(TC.PlayergroupSelector, "No players in player group"),
	/**
	 * The escaped quotes become plain double-quote characters in the stored text. The embedded
	 * newline prints as backslash-n in main's output.
	 */
	playergroup_no_players_info(TC.PlayergroupSelector, "No available players under the user.\nCreate new players by choosing \"general_play_alone\" in the welcome screen."),
	playergroup_playergroups(TC.PlayergroupSelector, "Player groups"),
	/**
	 * Each "\n\n" pair is two newline characters. main turns them into the four characters "\n\n",
	 * so this long help text still prints as one line.
	 */
	playergroup_help_text(TC.PlayergroupSelector, "Player groups are used to connect a group of players so that they can advance in the game world together either on different computers or by taking turns on one computer.\n\nAll the players in a group see each other and progress together on the game map.\n\nA player can only be in one group."),
	playergroup_create_group(TC.PlayergroupSelector, "Create group"),
	playergroup_give_group_name(TC.PlayergroupSelector, "Give the group name"),
	playergroup_group_creation_failed(TC.PlayergroupSelector, "Group creation failed"),
	playergroup_group_creation_title(TC.PlayergroupSelector, "Create new player group"),
	playergroup_group_edit_title(TC.PlayergroupSelector, "Edit player group"),
	playergroup_groups_edit_title(TC.PlayergroupSelector, "Edit player groups"),
	playergroup_groups_edit_info(TC.PlayergroupSelector, "Create or edit player groups. Players that are part of a group see each other on the game map and open map tiles together."),
	playergroup_group_update_failed(TC.PlayergroupSelector, "Group update failed"),
	playergroup_update_group(TC.PlayergroupSelector, "Update group"),
	playergroup_players_in_group(TC.PlayergroupSelector, "Players in group"),
	playergroup_players_in_session(TC.PlayergroupSelector, "Players in session"),
	playergroup_hotseat_info(TC.PlayergroupSelector, "Play with several players on this computer, taking turns"),
	playergroup_singleplayer_info(TC.PlayergroupSelector, "Play with one player on this computer"),
	general_players(TC.PlayergroupSelector, "Players"),
	general_name(TC.PlayergroupSelector, "Name"),
	general_description(TC.PlayergroupSelector, "Description"),
	/**
	 * This key sits among the player-group entries but is filed under TC.LevelSelector. Its %s
	 * takes one argument, for example a player's name.
	 */
	game_playerTurn(TC.LevelSelector, "Play turn for %s."),
	
	connection_loadingPlayer(TC.PlayerSelector, "Loading player profile"),
	/**
	 * NEWVERSION and CURRENTVERSION are plain words, not Formatter specifiers. A format call
	 * leaves them unchanged, so any replacement must search for those exact words. The <red> tags
	 * are stored verbatim as text.
	 */
	player_oldVersionText(TC.PlayerSelector, "The player's profile is from a newer game version (NEWVERSION).\nIf you continue playing with the current version (CURRENTVERSION), the player's progress might be lost.\n\n<red>It is recommended to update the game before playing with this player!</red>\n\nAre you sure you want to continue playing with this player?"),
	player_oldVersionTitle(TC.PlayerSelector, "Old game version"),
	newPlayerScreen_imagelessPlayers(TC.PlayerSelector, "New players:"),
	game_testPlayerButton(TC.PlayerSelector, "Use test player"),
	game_entername(TC.PlayerSelector, "Enter your name"),
	/**
	 * The <red> tags are literal characters in the string, and nothing in this enum interprets
	 * them. main prints them unchanged next to the backslash-n sequences.
	 */
	game_confirmTestPlayerUse(TC.PlayerSelector, "The test player is meant for adult use only.\n\n<red>Because the game progress is not saved, the game starts from the beginning every time and test player is not suitable for children.</red>\n\nDo you want to use the test player?"),
	game_OKButton(TC.PlayerSelector, "OK"),
	game_CancelButton(TC.PlayerSelector, "Cancel"),
	game_newPlayer(TC.PlayerSelector, "New Player"),
	game_noplayerfound(TC.PlayerSelector, "Player not found!"),
	
	/**
	 * The NewPlayer keys appear in an order unrelated to any on-screen layout. One more NewPlayer
	 * key, chooseCharacter, is declared much later.
	 */
	newPlayerScreen_notLowerCase(TC.NewPlayer, "May only contain lowercase letters"),
	newPlayerScreen_playerGameName(TC.NewPlayer, "Player login name"),
	newPlayerScreen_playerImage(TC.NewPlayer, "Image"),
	newPlayerScreen_girl(TC.NewPlayer, "girl"),
	newPlayerScreen_chooseImageLater(TC.NewPlayer, "Choose later"),
	newPlayerScreen_gender(TC.NewPlayer, "Gender"),
	newPlayerScreen_canPlayEkapeli(TC.NewPlayer, "The child's game information may be used for research purposes"),
	/**
	 * The DD.MM.YYYY text is only wording shown to the user. It is not a date pattern used by any
	 * code here.
	 */
	newPlayerScreen_dateInFormDDMMYYYY(TC.NewPlayer, "Enter date in format DD.MM.YYYY"),
	newPlayerScreen_playerFirstName(TC.NewPlayer, "First name:"),
	newPlayerScreen_createPlayer(TC.NewPlayer, "Create Player"),
	newPlayerScreen_mustBeAllowedToPlay(TC.NewPlayer, "This is a requirement"),
	newPlayerScreen_playerLastName(TC.NewPlayer, "Last name:"),
	newPlayerScreen_playerAddedOK(TC.NewPlayer, "The player was successfully created! The child may begin playing by selecting their name in the following screen, then selecting their character."),
	newPlayerScreen_tooShort(TC.NewPlayer, "Too short"),
	newPlayerScreen_placeOfBirth(TC.NewPlayer, "Place of birth"),
	newPlayerScreen_creatingNewPlayer(TC.NewPlayer, "Creating the new player"),
	newPlayerScreen_playerName(TC.NewPlayer, "Player name used to log in. At least two letters."),
	newPlayerScreen_cannotNameTest(TC.NewPlayer, "The player cannot be named \"test\"."),
	newPlayerScreen_continue(TC.NewPlayer, "Continue"),
	newPlayerScreen_playerAddTitle(TC.NewPlayer, "Adding player"),
	newPlayerScreen_boy(TC.NewPlayer, "boy"),
	newPlayerScreen_playerBirthDate(TC.NewPlayer, "Player birth date"),
	
	/**
	 * The numbered suffixes 0, 1 and 2 belong to the constant names. A lookup that builds a name
	 * from an index and calls TK.valueOf would throw IllegalArgumentException for a suffix that is
	 * not declared.
	 */
	game_dimensionFireworkReward0(TC.DimensionAdaptation, "Congratulations! You have passed all letters!"),
	game_dimensionFireworkReward1(TC.DimensionAdaptation, "Congratulations! You have passed all syllables!"),
	game_dimensionFireworkReward2(TC.DimensionAdaptation, "Congratulations! You have passed all words!"),
	settingsScreen_graphButton(TC.DimensionAdaptation, "Show Graph"),
	/**
	 * These suffixed keys are declared in descending order, 2, 1, 0. values() and main therefore
	 * list TrainingOn2 before TrainingOn0, and the ordinals do not follow the suffix numbers.
	 */
	settingsScreen_TrainingOn2(TC.DimensionAdaptation, "Give extra training."),
	settingsScreen_TrainingOn1(TC.DimensionAdaptation, "Give extra training."),
	settingsScreen_TrainingOn0(TC.DimensionAdaptation, "Give extra training."),
	/**
	 * The text "Easy (15%)" contains a bare percent sign followed by ")". Used as a Formatter
	 * pattern, it would throw UnknownFormatConversionException, so this default can only be shown
	 * as plain text. The same holds for the Medium and Hard entries.
	 */
	settingsScreen_difficultySetting0(TC.DimensionAdaptation, "Easy (15%)"),
	settingsScreen_graphX(TC.DimensionAdaptation, "Sessions"),
	settingsScreen_difficultySetting2(TC.DimensionAdaptation, "Hard (35%)"),
	settingsScreen_difficultySetting1(TC.DimensionAdaptation, "Medium (25%)"),
	/**
	 * The three DimensionHelp keys share the same default text. They remain distinct constants
	 * with distinct names and ordinals.
	 */
	settingsScreen_DimensionHelp0(TC.DimensionAdaptation, "Description"),
	settingsScreen_DimensionHelp1(TC.DimensionAdaptation, "Description"),
	settingsScreen_DimensionHelp2(TC.DimensionAdaptation, "Description"),
	settingsScreen_mistakesText(TC.DimensionAdaptation, "Mistakes:"),
	settingsScreen_graphTitle(TC.DimensionAdaptation, "Adaptation progress graph."),
	settingsScreen_Dimension2(TC.DimensionAdaptation, "Words"),
	settingsScreen_Dimension0(TC.DimensionAdaptation, "Letters"),
	settingsScreen_Dimension1(TC.DimensionAdaptation, "Syllables"),
	settingsScreen_DimensionOn2(TC.DimensionAdaptation, "Dimension is active."),
	settingsScreen_DimensionOn1(TC.DimensionAdaptation, "Dimension is active."),
	settingsScreen_DimensionOn0(TC.DimensionAdaptation, "Dimension is active."),
	
	/**
	 * The three bot-player strings are independent keys. Which one serves as the question and
	 * which as the answers depends on the names alone, since nothing in the enum links them.
	 */
	conquest_bot_player_accept(TC.ConquestLevelSelector, "Yes, I would like to challenge Mr Roboto!"),
	conquest_bot_player_cancel(TC.ConquestLevelSelector, "No thanks, I will wait for human opponents."),
	conquest_bot_player_question(TC.ConquestLevelSelector, "If you don't want to wait for other human players, you can also play against Mr Robot.\n\nDo you want to challenge Mr Roboto?"), 
	conquest_defeat(TC.ConquestLevelSelector, "Game over."),
	conquest_result(TC.ConquestLevelSelector, "Result"),
	conquest_points(TC.ConquestLevelSelector, "Points"),
	/**
	 * The pattern takes two integer arguments, in the order minutes then seconds. Formatting it
	 * with 4 and 30 gives "4 min 30 s of game time left". A Double argument would throw
	 * IllegalFormatConversionException.
	 */
	conquest_time_left(TC.ConquestLevelSelector, "%d min %d s of game time left"),
	conquest_victory(TC.ConquestLevelSelector, "Victory!"),
	conquest_waitingForPlayers(TC.ConquestLevelSelector, "Waiting for other players"),
	
	/**
	 * Both module-requirement messages are filed under TC.ConquestLevelSelector, even though they
	 * are placed after the conquest result texts.
	 */
	game_module_requires_lwjgl(TC.ConquestLevelSelector, "The game module requires LWJGL renderer to start. Check the game's display settings."),
	game_module_requires_network(TC.ConquestLevelSelector, "The game module requires network connection to work. You can try to establish network connection or quit playing."),
	
	/**
	 * The WelcomeScreen block ends with displaysettings_ and general_ keys, which still belong to
	 * WelcomeScreen because of their TC argument.
	 */
	loginscreen_displaySettingsInfo(TC.WelcomeScreen, "Click here to change the display settings or set the volume."),
	loginscreen_changeUserButton(TC.WelcomeScreen, "Change user"),
	loginscreen_loginButtonHelp(TC.WelcomeScreen, "Log in to save the player progress to the server. This way the player can play on multiple computers."),
	loginscreen_loginButton(TC.WelcomeScreen, "Log in"),
	loginscreen_toGame(TC.WelcomeScreen, "Start the game"),
	loginscreen_userSupportInfo(TC.WelcomeScreen, ""),
	loginscreen_SupportButton(TC.WelcomeScreen, "User Support"),
	/**
	 * Like the diploma texts, the signed-in message is split across Part1 and Part2. The user name
	 * is inserted outside these defaults.
	 */
	loginscreen_signedUserPart1(TC.WelcomeScreen, "You have logged on with the user"),
	loginscreen_LevelEditorInfo(TC.WelcomeScreen, "Edit the game levels."),
	loginscreen_PlayerResultsInfo(TC.WelcomeScreen, "Open browser to player results."),
	loginscreen_PlayerResultsButton(TC.WelcomeScreen, "Player results"),
	loginscreen_LevelEditor(TC.WelcomeScreen, "Level Editor"),
	loginscreen_signedUserPart2(TC.WelcomeScreen, "Click here to change the user."),
	displaysettings_gameSettingsButton(TC.WelcomeScreen, "Game Settings"),
	general_userName(TC.WelcomeScreen, "User:"),
	/**
	 * VERSIONSTR is a literal token, not a format specifier. A Formatter call would leave it in
	 * place, so a caller must replace that exact word.
	 */
	general_javaVersionWarning(TC.WelcomeScreen, "Your Java version VERSIONSTR is outdated. Updating is recommended."),
	general_player(TC.WelcomeScreen, "Player"),
	general_playAlone(TC.WelcomeScreen, "Play alone"),
	general_playInGroup(TC.WelcomeScreen, "Play in group"),

	/**
	 * The LoginScreen block holds labels, help text and errors. One game_ key at its end also
	 * belongs to LoginScreen.
	 */
	loginscreen_register(TC.LoginScreen, "Register as new user"),
	loginscreen_login(TC.LoginScreen, "Log in"),
	loginscreen_playOffline(TC.LoginScreen, "Play offline"),
	/**
	 * The color tag is stored as raw characters inside the default. main prints it unchanged, and
	 * only the two \n characters are rewritten.
	 */
	loginscreen_offlineInfo(TC.LoginScreen, "You can also play offline.\n\nWhen playing offline, the player information and progress in the game is saved <color=aa0000>only</color> to the local computer."),
	loginscreen_remember(TC.LoginScreen, "Stay logged in. Do not use if there may be other users on this computer."),
	loginscreen_noAccessError(TC.LoginScreen, "You do not have access to this game."),
	/**
	 * The blocking duration here is wording fixed in the text. No value from the code is
	 * substituted into it.
	 */
	loginscreen_bruteforce(TC.LoginScreen, "Your account has been blocked for 30 minutes due to too many failed login attempts."),
	loginscreen_idfield(TC.LoginScreen, "Name"),
	loginscreen_firewallwarning(TC.LoginScreen, "Connecting to the game server. If your firewall asks whether the game can connect, answer yes."),
	loginscreen_playinglocally(TC.LoginScreen, "Network connection could not be found. Playing the game locally."),
	loginscreen_info(TC.LoginScreen, "Welcome to Graphogame! Log in to the server with your name and password."),
	loginscreen_usernameOrPasswordFailedGetPassword(TC.LoginScreen, "I have forgotten my username or password"),
	loginscreen_passfield(TC.LoginScreen, "Password"),
	loginscreen_usernameOrPasswordFailed(TC.LoginScreen, "Username or password was incorrect. Use the same username as on the game server."),
	loginscreen_usernameOrPasswordFailedAndNoNet(TC.LoginScreen, "No internet connection, and username or password was incorrect. Check your connection and internet firewall settings."),
	loginscreen_capsLockWarning(TC.LoginScreen, "Caps Lock is on."),
	game_authenticationerror(TC.LoginScreen, "User authentication failed! Do you want to play with the test player? Your results will not be saved between play sessions when playing with the test player."),
	
	/**
	 * Each of these Games defaults packs several alternative lines, separated by \n. Splitting the
	 * intro on "\n" yields two lines, and the frog jokes split into six.
	 */
	game_invadersIntro(TC.Games, "Arr! The notorius pirate Captain Ivor is attacking! Will you help me aim?\nLook out, the evil Captain Ivor is attacking us! You must use the cannon!"),
	game_invadersTaunts(TC.Games, "Arr! I'm going to get you Captain Weirdbeard!\nYour days are numbered Captain Weirdbeard! Arr!"),
	game_invadersTauntReplies(TC.Games, "You don't have a chance Captain Ivor!\nHarrr Captain Ivor!"),
	game_invadersWin(TC.Games, "You beat me this time Captain Weirdbeard, but I will get you in the end!\nYou bested me yet again Captain Weirdbeard, but I will be back!"),
	game_invadersLose(TC.Games, "At last I beat you Captain Weirdbeard!\nFinally you're going down Captain Weirdbeard!"),
	game_frogJokes(TC.Games, "I'm on my way home. I was just visiting my granny.\nYikes! I think I just ate a wasp!\nA girl once thought I was a prince. I'm a frog!\nWhoa, I think I'm starting to get full!\nI can't croak, I only talk. All the other frogs think I'm weird.\nI have four thousand sisters and brothers. I get a lot of cards at Christmas time."),

	/**
	 * The LevelEditor keys are labels. The only placeholder is the single %s in
	 * editor_itemSoundExists, which takes the sound name.
	 */
	editor_exitAndSave(TC.LevelEditor, "Exit and Save"),
	editor_levelList(TC.LevelEditor, "Levels list: (Drag to change order)"),
	editor_addLevel(TC.LevelEditor, "Add new level"),
	editor_deleteLevel(TC.LevelEditor, "Delete level"),
	editor_testLevel(TC.LevelEditor, "Test play"),
	editor_testInstruction(TC.LevelEditor, "Listen Instruction"),
	editor_changeInstruction(TC.LevelEditor, "Change Instruction"),
	editor_addItem(TC.LevelEditor, "Add Item"),
	editor_dragItems(TC.LevelEditor, "(Drag items to change order)"),
	editor_textFieldMustHave(TC.LevelEditor, "Text field must have at least one character."),
	editor_itemSave(TC.LevelEditor, "OK"),
	editor_itemMissingFields(TC.LevelEditor, "Missing fields"),
	editor_cancel(TC.LevelEditor, "Cancel"),
	editor_itemDelete(TC.LevelEditor, "Delete Item"),
	editor_itemRemoveQuestion(TC.LevelEditor, "Remove item:"),
	editor_itemHeadline(TC.LevelEditor, "Add Item"),
	editor_itemText(TC.LevelEditor, "Text:"),
	editor_itemChangeSound(TC.LevelEditor, "Change Sound"),
	editor_itemSelectSound(TC.LevelEditor, "Select Sound"),
	editor_itemPlaySound(TC.LevelEditor, "Play Sound"),
	editor_itemNoSound(TC.LevelEditor, "No sound is selected."),
	editor_itemUploadSound(TC.LevelEditor, "Upload Sound"),
	editor_itemSearchSound(TC.LevelEditor, "Search:"),
	editor_itemSoundSelected(TC.LevelEditor, "Selected:"),
	editor_itemSelectSoundName(TC.LevelEditor, "Select name for new sound:"),
	/**
	 * One %s receives the conflicting name. For example, formatting with "bell" gives "A sound
	 * named bell already exists. Overwrite?".
	 */
	editor_itemSoundExists(TC.LevelEditor, "A sound named %s already exists. Overwrite?"),
	editor_cloneLevel(TC.LevelEditor, "Clone"),
	
	/**
	 * These keys use TC.PlayerSelector2, a category separate from the earlier PlayerSelector
	 * block. One loginscreen_ key is filed here as well.
	 */
	game_usetestplayer(TC.PlayerSelector2, "Couldn't connect to database! Do you want to play with the test player? Your results will not be saved between play sessions when playing with the test player."),
	game_twoPlayersSameImage(TC.PlayerSelector2, "More than one player with the same name and picture! Please contact user support to change your player name."),
	game_couldNotStartGame(TC.PlayerSelector2, "Couldn't start the game with the current player! The player profile is probably missing, contact user support for assistance."),
	general_problemLoadingPlayers(TC.PlayerSelector2, "Problem while loading players!"),
	loginscreen_hideHeadphoneScreenButton(TC.PlayerSelector2, "Don't show this screen again."),
	
	/**
	 * The SettingsScreen block holds button labels, checkbox texts and three numbered font
	 * samples.
	 */
	game_fontButton(TC.SettingsScreen, "Font"),
	game_settingsButton(TC.SettingsScreen, "Settings"),
	game_volumeDefaults(TC.SettingsScreen, "Return defaults"),
	game_volumeControl(TC.SettingsScreen, "Sound volume"),
	settingsScreen_wrongPassword(TC.SettingsScreen, "Incorrect password."),
	settingsScreen_showRewards(TC.SettingsScreen, "Enable rewards"),
	settingsScreen_askSettingsPassword(TC.SettingsScreen, "Ask password to change settings"),
	settingsScreen_itemsStayPut(TC.SettingsScreen, "Make the letters stay put instead of falling down"),
	settingsScreen_uppercaseLetters(TC.SettingsScreen, "Use uppercase letters"),
	/**
	 * The three font examples carry the suffixes 0 to 2 and are declared in ascending order. Their
	 * ordinals therefore follow the suffix order, unlike the TrainingOn keys.
	 */
	settingsScreen_fontExample0(TC.SettingsScreen, "cat"),
	settingsScreen_fontExample1(TC.SettingsScreen, "rabbit"),
	settingsScreen_fontExample2(TC.SettingsScreen, "wonderful"),
	settingsScreen_chooseFont(TC.SettingsScreen, "Choose the font used in the game"),
	settingsScreen_requestPassword(TC.SettingsScreen, "Please type your password to continue."),
	settingsScreen_highContrastAlwaysOn(TC.SettingsScreen, "Use high contrast version"),
	settingsScreen_focusControlsAlwaysOn(TC.SettingsScreen, "Keyboard controls are enabled by default (use if you want to play using keyboard)"),
	settingsScreen_boldFont(TC.SettingsScreen, "Bold"),
	settingsScreen_syllabicatorActive(TC.SettingsScreen, "Hyphenate words"),
	
	/**
	 * The color tag and the blank line made by "\n\n" are both part of the stored default. main
	 * shows the newlines as backslash-n and leaves the tag as is.
	 */
	feedBackScreen_info(TC.FeedBackScreen, "You can provide us with feedback and report problems through this form.\n\n<color=a70000>Note, that we will not reply to the feedback given here.</color>"),
	feedBackScreen_wantToSend(TC.FeedBackScreen, "I want to send feedback"),
	feedBackScreen_sendButton(TC.FeedBackScreen, "Send feedback"),
	feedBackScreen_thanks(TC.FeedBackScreen, "Thank you for the feedback!"),
	feedBackScreen_thanksMessage(TC.FeedBackScreen, "Your message was submitted successfully. Do note, that we don't reply to the feedback received through this channel. Thank you for your message!"),
	feedBackScreen_submitFailed(TC.FeedBackScreen, "Submission failed"),
	feedBackScreen_submitFailedTitle(TC.FeedBackScreen, "Your message could not be delivered."),
	feedBackScreen_submitSuccess(TC.FeedBackScreen, "Submission was successful"),
	feedBackScreen_tooShort(TC.FeedBackScreen, "Your message is too short:"),
	feedBackScreen_rejected(TC.FeedBackScreen, "Your message was deemed inappropriate and rejected."),
	feedBackScreen_rejectedTitle(TC.FeedBackScreen, "Inappropriate message rejected!"),
	
	/**
	 * The Registration block mixes field labels, profession names, help texts and error messages,
	 * all under a single category.
	 */
	registration_fieldCode(TC.Registration, "Researcher code"),
	registration_fieldLanguage(TC.Registration, "Language"), 
	registration_fieldCountry(TC.Registration, "Country"),
	registration_fieldFirstName(TC.Registration, "First name"),
	registration_fieldLastName(TC.Registration, "Last name"),
	registration_fieldEmail(TC.Registration, "E-mail"),
	registration_fieldEmailAgain(TC.Registration, "E-mail again"),
	registration_fieldPass(TC.Registration, "Password"),
	registration_fieldPassAgain(TC.Registration, "Password again"),
	registration_fieldCity(TC.Registration, "City"),
	registration_fieldStreetAddress(TC.Registration, "Street address"),
	registration_fieldPostCode(TC.Registration, "Post code"),
	registration_fieldPhone(TC.Registration, "Phone number"),
	registration_fieldUserType(TC.Registration, "User type"),
	registration_fieldProfession(TC.Registration, "Profession"),
	registration_fieldOtherProfession(TC.Registration, "Other profession"),
	registration_fieldWorkPlace(TC.Registration, "Work place"),
	registration_fieldDescription(TC.Registration, "Description"),
	registration_profKTeacher(TC.Registration, "Kindergarten teacher"),
	registration_profTeacher(TC.Registration, "School teacher"),
	registration_profSpecialTeacher(TC.Registration, "Special teacher"),
	registration_profSpecialKTeacher(TC.Registration, "Special kindergarten teacher"),
	registration_profSTherapist(TC.Registration, "Speech therapist"),
	registration_profPsychologist(TC.Registration, "Psychologist"),
	registration_profResearcher(TC.Registration, "Researcher"),
	registration_profSAssistant(TC.Registration, "School assistant"),
	registration_profOther(TC.Registration, "Other profession"),
	registration_userRegistration(TC.Registration, "User Registration"),
	registration_mandatoryInfo(TC.Registration, "Fields marked with a star are required. Click on the question marks to get more information."),
	registration_emailUserName(TC.Registration, "Your e-mail address will be your user name."),
	registration_copyResearchCode(TC.Registration, "Copy your given researcher code here"),
	registration_goodPasswordInfo(TC.Registration, "A good password is at least 8 characters of length, and contains mixture of upper and lower case letters, numbers and special characters (e.g. ! or ?).\n\nPassword should not be something that can be guessed easily, therefore your name, birthday or any common words should not be used.\n\nThe password strength will be examined before acceptance."),
	registration_retypePassword(TC.Registration, "Retype the password exactly as typed above."),
	registration_supportMayContact(TC.Registration, "In problem situations, support personnel may contact you by phone"),
	registration_playsOwnChildren(TC.Registration, "Do you play this game only with your own children?"),
	registration_playersNotOwn(TC.Registration, "The players are not my own children"),
	registration_playersAreOwn(TC.Registration, "All the players are my own children"),
	registration_playersNotOwnInfo(TC.Registration, "If you intend to play this game with players that are not your own children, you will be asked for more information.\n\nYou will also get further instructions in e-mail."),
	/**
	 * Each registration error default ends in a newline. When the messages are appended one after
	 * another, each starts on its own line, for example "E-mail address is already in
	 * use.\nInvalid research code.\n".
	 */
	registration_errorEmail(TC.Registration, "E-mail address is already in use.\n"),
	registration_errorCode(TC.Registration, "Invalid research code.\n"),
	registration_errorCodeUsed(TC.Registration, "Research code already used.\n"),
	registration_errorType(TC.Registration, "Invalid user type.\n"),
	registration_errorLanguage(TC.Registration, "Invalid language.\n"),
	registration_errorMode(TC.Registration, "Invalid mode.\n"),
	registration_errorParams(TC.Registration, "Missing parameters.\n"),
	/**
	 * This header ends in ":\n", so a message appended after it begins on the next line.
	 */
	registration_errorInReg(TC.Registration, "There was an error during the registration:\n"),
	registration_regFailed(TC.Registration, "Registration failed"),
	registration_regSuccess(TC.Registration, "Registration was successful! An e-mail with instructions on how to activate the user account has been sent to your e-mail address. It may take up to five minutes for the e-mail to arrive."),
	registration_userRegistered(TC.Registration, "User registered"),
	registration_checkFields(TC.Registration, "Check the following fields:\n"),
	registration_checkFieldsTitle(TC.Registration, "Check the fields"),
	registration_emailMismatch(TC.Registration, "The e-mail addresses do not match"),
	registration_passwordMismatch(TC.Registration, "The passwords do not match"),
	registration_passStrWeak(TC.Registration, "Weak"),
	registration_passStrMin(TC.Registration, "Sufficient"),
	registration_passStrStrong(TC.Registration, "Strong"),
	registration_passStrVeryStrong(TC.Registration, "Very strong"),
	registration_passStr(TC.Registration, "Password strength:"),
	registration_acceptTerms(TC.Registration, "I accept the terms"),
	
	/**
	 * The reward patterns need different numbers of integers: two for badPlaying, simpleNoBonus
	 * and superBonus, three for noBonus and four for bonus. Formatter ignores extra arguments but
	 * throws MissingFormatArgumentException when too few are given.
	 */
	rewardscreen_badPlaying(TC.RewardScreen, "You got %d answers and %d coins. Unfortunately that's not enough to clear the square. You should try again."),
	rewardscreen_noBonus(TC.RewardScreen, "You got %d answers and %d coins. With %d more answers you would have received a big reward!"),
	rewardscreen_simpleNoBonus(TC.RewardScreen, "Good! You got %d answers and %d coins."),
	/**
	 * The four values fill answers, coins, bonus and total, in that order. With 12, 24, 10 and 34
	 * the text ends "That's 34 coins in total!". The total is not computed here.
	 */
	rewardscreen_bonus(TC.RewardScreen, "Great work! You got %d answers and %d coins, and a bonus of %d coins. That's %d coins in total!"),
	rewardscreen_superBonus(TC.RewardScreen, "You were really fast and you got %d answers! You get a bonus AND a special bonus. That's %d coins in total!"),
	rewardscreen_itemDrop(TC.RewardScreen, "There's %s lying on the ground here! You can pick it up by clicking on it with the mouse."),
	rewardscreen_progressTitle(TC.RewardScreen, "Correct answers in this level"),

	/**
	 * The Fluent block also contains one key filed under TC.LoginScreen, which again shows that
	 * the category comes only from the argument.
	 */
	fluent_quests(TC.Fluent, "Quests"),
	fluent_noDescription(TC.Fluent, "No description"),
	fluent_otherQuestInfo(TC.Fluent, "I'd like information on other quests."),
	fluent_enough(TC.Fluent, "Thank you, this is enough."),
	fluent_whichQuest(TC.Fluent, "Which quest do you need information on?"),
	fluent_previousPage(TC.Fluent, "Previous page"),
	fluent_nextPage(TC.Fluent, "Next page"),
	fluent_location(TC.Fluent, "(Location: %s)"),
	fluent_passwordForgottenURL(TC.LoginScreen, "http://research.example/fluent/ie/lostlogin.html"),
	fluent_feedback1(TC.Fluent, "<green>Good! You're getting faster!</green>"),
	fluent_feedback2(TC.Fluent, "<red>Be careful! You need to be both accurate and fast!</red>"),
	/**
	 * This pattern mixes the two kinds of marker: %d must receive an integer, while %s accepts any
	 * object, such as an already formatted coin text.
	 */
	fluent_coinReward(TC.Fluent, "Good! You got %d answers and %s."),
	fluent_coinRewardBonus(TC.Fluent, "Great work! You got %d answers and %s, and a bonus of %s. That's %s in total!"),
	/**
	 * The pattern takes an integer day count first and then one %s value. The order of the
	 * arguments must match that order.
	 */
	fluent_assessmentNotice(TC.Fluent, "Dear Player! It's only %d days left for playing the game. You're going to take part in the final assessment tasks on %s. Good luck!"),
	fluent_assessmentDate2(TC.Fluent, "23rd of April"),
	fluent_assessmentDate3(TC.Fluent, "16th of June"),
	
	/**
	 * Although it is declared after the Fluent keys, this entry belongs to TC.NewPlayer. Its
	 * ordinal is higher than every other NewPlayer key's.
	 */
	newPlayerScreen_chooseCharacter(TC.NewPlayer, "Choose your character"),
	
	/**
	 * The arguments are an integer count of megabytes followed by a directory text. For example,
	 * 512 and a path yield "512 MB free in" followed by that path.
	 */
	launcher_outofspace(TC.Launcher, "There may not be enough free space on your hard drive to download the game.\n%d MB free in %s"),
	launcher_error(TC.Launcher, "Error"),
	launcher_canceled(TC.Launcher, "Game launch canceled"),
	launcher_cancel(TC.Launcher, "Cancel"),
	launcher_changedisplaysettings(TC.Launcher, "Change Display Settings"),
	launcher_version(TC.Launcher, "Launcher version"),
	launcher_codenotfound(TC.Launcher, "Could not find code files, cannot start game!"),
	launcher_startinggame(TC.Launcher, "Running game"),
	/**
	 * The joined literals are compile-time constants, so the compiler folds them into one string
	 * holding two newlines. main prints that string as one line with two backslash-n sequences.
	 */
	launcher_errorconnecting(TC.Launcher, "Error downloading files. Check that your internet connection is working.\n"
			+ "The connection may also be blocked by a firewall, or a parental control filter.\n"
			+ "Restart the game to retry."),
	launcher_disconnected(TC.Launcher, "Download was interrupted, the network was probably disconnected.\n"
			+ "Reconnect the network and restart the game."),
	launcher_errorUpdating(TC.Launcher, "Error updating game."),
	launcher_downloadNotMatching(TC.Launcher, "Downloaded file didn't match server file. A common cause is a parental control software that blocks the connection."),
	launcher_loading(TC.Launcher, "Loading..."),
	launcher_loadingresources(TC.Launcher, "Looking for loaded resources.\n"),
	launcher_loadingresourcelist(TC.Launcher, "Loading resource list from server."),
	launcher_downloading(TC.Launcher, "Downloading files.\n"),
	launcher_allowRemoving(TC.Launcher, "Allow removing games"),
	launcher_showConsole(TC.Launcher, "Show console output"),
	launcher_menu(TC.Launcher, "Menu"),
	launcher_exit(TC.Launcher, "Exit"),
	launcher_installGame(TC.Launcher, "Install"),
	launcher_unInstallGame(TC.Launcher, "Uninstall"),
	launcher_installingGame(TC.Launcher, "Installing"),
	launcher_unInstallingGame(TC.Launcher, "Uninstalling"),
	launcher_playGame(TC.Launcher, "Play"),
	launcher_checkingUpdates(TC.Launcher, "Checking for updates"),
	launcher_loadingGame(TC.Launcher, "Loading..."),
	launcher_uninstallConfirmQuestion(TC.Launcher, "Are you sure you want to uninstall the game %s?"),
	launcher_uninstallConfirmTitle(TC.Launcher, "Uninstall game?"),
	launcher_clean(TC.Launcher, "Clean install directory"),
	launcher_fileInUse(TC.Launcher, "Error downloading file. One of the files was already in use. Please close all other games, or restart your computer."),
	/**
	 * The lines beginning " * " are plain text bullets inside a single folded string. They contain
	 * no format markers.
	 */
	launcher_downloadDirUnusable(TC.Launcher, "The previously used download directory could not be written into.\n"
			+ " * The directory may be write protected.\n"
			+ " * The disk may be full.\n\n"
			+ "Do you want to select a new download directory?"),
	launcher_selectDownloadDir(TC.Launcher, "Select game download directory"),
	launcher_selectDownloadDirFailed(TC.Launcher, "The selected directory could not be written into, it may be write protected, or the disk may be full.\n\nPlease select another directory."),
	launcher_p2pButton(TC.Launcher, "Sharing"),
	launcher_allowHosting(TC.Launcher, "Share the downloaded installation files"),
	/**
	 * The <br/> tag is not a newline character, so main's replacement leaves it untouched.
	 */
	launcher_p2pExplanation(TC.Launcher, "Help the development of reading skills around the world.<br/> Let the game share the downloaded installation files to others who need them. Your help is appreciated!"),
	
	shop_entryPrompt(TC.Shop, "There is %s here. Do you want to enter?"),
	shop_purchaseString1(TC.Shop, "Do you want to buy the %s?"),
	/**
	 * The second and third %s are adjacent with no space between them. Any spacing must therefore
	 * come from the third argument itself.
	 */
	shop_purchaseString2(TC.Shop, "It costs %s and you currently have %s%s."),
	shop_purchaseString3(TC.Shop, "If you buy this item, you'll have %s remaining%s."),
	shop_bankBalance1(TC.Shop, "in cash and %s in your bank account"),
	/**
	 * The markers are typed in order: %s for the item and then %d for the coin count, so the
	 * integer must come second.
	 */
	shop_soldItemString(TC.Shop, "Alright! I get the %s, and you get %d coins. Thank you very much!"),
	shop_notForSale(TC.Shop, "This item is currently not for sale."),
	shop_notForSale2(TC.Shop, "You can probably buy it later."),
	shop_next(TC.Shop, "Next"),
	shop_previous(TC.Shop, "Previous"),
	shop_exit(TC.Shop, "Leave"),
	shop_ok(TC.Shop, "OK!"),
	shop_notEnoughMoney(TC.Shop, "You don't have enough money to buy this item."),
	shop_youNeedMoney(TC.Shop, "You need %s."),
	shop_getMoreMoney(TC.Shop, "You can get more money by adventuring on the map."),
	shop_comeBackLater(TC.Shop, "Please come back later once you have the money!"),
	shop_differentItem(TC.Shop, "Maybe you could afford something else?"),
	/**
	 * The singular and plural coin texts are separate keys, because the strings hold no counting
	 * logic. Choosing between shop_oneCoin and shop_coins is left to the caller.
	 */
	shop_oneCoin(TC.Shop, "one coin"),
	shop_coins(TC.Shop, "%d coins"),
	shop_oneMoreCoin(TC.Shop, "one more coin"),
	shop_moreCoins(TC.Shop, "%d more coins"),
	shop_sellString(TC.Shop, "Sell me the items you don't need. I'll pay you well for them."),
	shop_sellPrompt(TC.Shop, "Do you really want to sell the %s? The shopkeeper will pay you %s for it."),
	shop_outOfStock(TC.Shop, "Our stock is empty at the moment. Come back later!"),
	/**
	 * The seven alternative comments are separated by " \n ", with a space on each side of the
	 * newline. Splitting on "\n" alone leaves leading and trailing spaces on each part.
	 * shop_welcomeTexts works the same way and holds four greetings.
	 */
	shop_shopKeeperComments(TC.Shop, "An excellent choice! \n Thank you very much! \n An excellent deal, thank you! \n Quite a bargain, don't you think? \n Well done! Can I interest you in something else? \n A fine choice! \n A fair deal, don't you think?"),
	shop_welcomeTexts(TC.Shop, "Welcome to my store! \n Good day! Have a look at my wares. \n Hello there! How can I be of service? \n Are you looking for something specific?"),
	
	/**
	 * The Item block holds short labels and prize texts. item_surpriseMoney2 takes an integer %d,
	 * while the raffle prizes take %s values.
	 */
	item_speed(TC.Item, "Speed"),
	item_strength(TC.Item, "Strength"),
	item_protection(TC.Item, "Protection"),
	item_style(TC.Item, "Style"),
	item_worn(TC.Item, "Worn"),
	item_wearable(TC.Item, "Wearable item"),
	item_droppable(TC.Item, "Droppable item"),
	item_special(TC.Item, "Special function"),
	item_value(TC.Item, "Value"),
	item_notSellable(TC.Item, "Not sellable"),
	item_randomDropText(TC.Item, "There's %s here. Do you want to pick it up?"),
	item_doPickUp(TC.Item, "Sure!"),
	item_dontPickUp(TC.Item, "Nah."),
	item_surpriseItem(TC.Item, "Oh, look! There's %s here!"),
	item_surpriseMoney(TC.Item, "Hey, there's a pile of coins here!"),
	item_surpriseMoney2(TC.Item, "Wow, you found %d coins!"),
	/**
	 * This default is a phrase fragment with no placeholder, meant to be joined with other text.
	 */
	item_multiples(TC.Item, "units of"),
	item_raffleMoneyPrize(TC.Item, "You won %s in the lottery!"),
	item_raffleNoPrize(TC.Item, "You didn't win anything. How unfortunate!"),
	item_raffleItemPrize(TC.Item, "You won %s in the lottery!"),
	
	/**
	 * This key is filed under TC.Games, which is shared with the pirate and frog texts declared
	 * earlier.
	 */
	hurdling_time(TC.Games, "Time"),
	
	
	/**
	 * The XP keys are the last constants declared, so they have the highest ordinals and are
	 * printed last by main.
	 */
	xp_level(TC.XP, "Level"),
	xp_levelUp(TC.XP, "Level up!"),
	/**
	 * The semicolon ends the constant list and must come before the fields and the constructor. A
	 * key added after this one needs the semicolon moved to the new last line.
	 */
	xp_chooseSkill(TC.XP, "Choose a skill:");
	
	/**
	 * Translation category for this translation key
	 */
	public TC translationCategory;
	
	/**
	 * Default translation, used if translation is requested, but not found from
	 * the translation file.
	 */
	public String defaultTranslation;
	
	/**
	 * Sets the enum values
	 * @param category which translation file is searched
	 * @param text the default translation shown if other translation is not found
	 */
	TK(TC category, String text) {
		// The constructor is implicitly private and runs exactly once per constant during class
		// initialization. It stores both arguments without any check.
		this.translationCategory = category;
		this.defaultTranslation = text;
	}
	
	/**
	 * Prints all the translation keys with their default translations, with
	 * newlines written as "\n".
	 * @param args not used
	 */
	public static void main(String[] args) {
		// values() returns a new array in declaration order on every call, so the output follows
		// the order of the source, not the grouping by category.
		for(TK key : TK.values()) {
			// Calling toString on a String returns the same string, so this line only copies the
			// reference.
			String text = key.defaultTranslation.toString();
			// The pattern matches each newline character. The replacement "\\\\n" reaches the
			// regex engine as a backslash, a backslash and n, which produces a literal backslash
			// followed by n. With only "\\n", the engine would emit just "n", turning "a\nb" into
			// "anb".
			text = text.replaceAll("\n", "\\\\n");
			// Each output line holds the constant's name, then a space, a tab and a space, then
			// the escaped default, for example "general_yesOption \t Yes" with a real tab in the
			// middle.
			System.out.println(key.name() + " " + "\t" + " " +  text);
		}
	}
	
}
