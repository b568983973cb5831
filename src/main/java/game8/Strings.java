package game8;

/**
 * UI texts. The original texts are lost; these are short plain English written from where each
 * one is shown. Placeholders {0}, {1} ... are filled by GameMidlet.format/formatText.
 */
public final class Strings {
    /**
     * All fields are mutable statics, so a value replaced at runtime changes the text for every
     * later reader.
     */
    public static String acceptLabel = "Accept";
    public static String account = "Account";
    public static String accountPrompt = "Enter the e-mail for your account:";
    public static String accountSent = "Account details sent.";
    public static String accountUnavailable = "Account service is not available.";
    public static String actionLabel = "Go";
    /**
     * Ends in a space so whatever is placed after it stays apart.
     */
    public static String addPointsPrompt = "Add points to ";
    public static String allChat = "All";
    public static String allLabel = "All";
    // the tab menu's soft key while a tab has the keys: back to the tab strip
    public static String altLabel = "Tabs";
    /**
     * The numbers in {0} and {1}, not their place in the text, decide which argument goes where.
     */
    public static String altOfferPrompt = "{0} offers you {1} gems. Accept?";
    public static String altPageTitle = "Pages";
    public static String amountLabel = "Amount";
    public static String amountPrompt = "Enter amount:";
    public static String attack = "Attack";
    public static String attackTitle = "Attack";
    public static String autoAttack = "Auto attack";
    // OptionsScreen's row of OptionsScreen.autoMode: which potion Player.findPet takes first
    public static String autoLabel = "Order";
    public static String autoLogLine = "Auto play stopped at ";
    public static String autoLogTitle = "Auto play log";
    public static String autoPickup = "Auto pick-up";
    /**
     * Each entry starts with a space or an apostrophe, so it reads right when a name comes
     * directly before it.
     */
    public static String[] autoRejectNotices = {
        " is busy.", " is away.", "'s friend request was turned down (auto reject). ",
        "'s party invite was turned down (auto reject). ", "'s trade request was turned down (auto reject). ",
        " (notice turned down, auto reject). ",
    };
    public static String availableHeader = "Available";
    public static String availableLabel = "Available";
    public static String back = "Back";
    public static String backgroundTab = "Clan";
    public static String backLabel = "Back";
    public static String backText = "Back";
    public static String backTitle = "Go home";
    public static String bagFull = "Your bag is full.";
    public static String bagHint = "Bag";
    public static String bagTitle = "Bag";
    public static String blockLabel = "Block";
    public static String bonusLabel = "Bonus +";
    public static String bonusPrefix = "Bonus: ";
    public static String bothReadyText = "Both sides are ready.";
    public static String buttonLabel = "Open";
    public static String buttonLabelA = "Join";
    public static String buttonLabelB = "Watch";
    public static String buttonLabelC = "Leave";
    public static String goldUnit = "gold";
    public static String gemsUnit = "gems";
    public static String cancel = "Cancel";
    public static String cancelLabel = "Cancel";
    public static String cancelText = "Cancel";
    public static String cannotAct = "You cannot do that now.";
    public static String cannotUse = "You cannot use this now.";
    public static String CAST_SHOUT = "Take this!";
    public static String categoryLabel = "Category";
    /**
     * Six entries, while kindNames has seven. The two lists differ from index 4 on, so one cannot
     * stand in for the other.
     */
    public static String[] categoryNames = {
        "Weapon", "Armor", "Helmet", "Boots", "Accessory", "Other",
    };
    public static String gridOkLabel = "OK";
    public static String changeLabel = "Change";
    public static String changePasswordLabel = "Change password";
    public static String channelAlliance = "Alliance";
    public static String channelAnnounce = "Announce";
    public static String channelGuild = "Clan";
    public static String channelLocal = "Local";
    public static String channelParty = "Party";
    public static String channelSystem = "System";
    public static String channelWorld = "World";
    public static String charName = "Character name";
    public static String chat = "Chat";
    public static String chatLabel = "Chat";
    public static String chatMenu = "Menu";
    public static String chatPrompt = "Chat with";
    public static String chatText = "Chat";
    public static String chatTypeName = "Elder";
    /**
     * checkedPrefix, checkOn, checkOff and uncheckedPrefix all have the same length, so checked
     * and unchecked rows stay aligned.
     */
    public static String checkedPrefix = "[x] ";
    public static String checkOff = "[ ] ";
    public static String checkOn = "[x] ";
    public static String chooseItemLabel = "Choose item";
    public static String fightLabel = "Fight";
    public static String useItemLabel = "Use";
    public static String rechargeLabel = "Recharge";
    public static String claimLabel = "Claimed";
    public static String clan = "Clan";
    public static String clanInfoTitle = "Clan info";
    public static String clanInvite = "Invite to clan";
    public static String clanJoin = "Join clan";
    public static String[] clanLabels = {
        "Name:", "Leader:", "Emblem:", "Level:", "Funds:", "Points:", "Rank:", "Clan status",
    };
    public static String clanRequestSent = "Clan request sent.";
    public static String clanStatusTitle = "Clan status";
    public static String clear = "Clear";
    public static String clearAllLabel = "Clear all";
    public static String clearLabel = "Clear";
    public static String close = "Close";
    public static String closeLabel = "Close";
    public static String closeText = "Close";
    public static String collectLabel = "Collect";
    public static String command = "Trade";
    public static String confirm = "Confirm";
    public static String confirmLabel = "Confirm";
    public static String confirmMessage = "Are you sure?";
    public static String confirmPasswordHint = "Repeat password";
    /**
     * confirmPrefix ends and confirmSuffix starts with a space, leaving room for the amount
     * between them.
     */
    public static String confirmPrefix = "Pay ";
    public static String confirmPrompt = " invites you. Accept?";
    public static String confirmSuffix = " gold?";
    public static String confirmText = "Confirm";
    public static String confirmTitle = "Confirm";
    public static String connectFailedMessage = "Could not connect to the server.";
    public static String connectingText = "Connecting...";
    public static String contributionLabel = "Contribution";
    /**
     * Ends in a space for the value placed after it, as do itemLevelLabel, pointsLabel, statLabel
     * and pageLabel.
     */
    public static String countLabel = "Units: ";
    public static String create = "Create";
    public static String currencyPrimary = "gold";
    public static String currencySecondary = "gems";
    public static String shopOkLabel = "OK";
    /**
     * The leading space keeps it apart from the number before it, as in goldLabel.
     */
    public static String damageTextSuffix = " dmg";
    public static String days = "days";
    public static String debugSender = "Debug";
    public static String declineLabel = "Decline";
    public static String defaultItemName = "Item";
    public static String defaultMenuTitle = "Menu";
    public static String defaultNotice = "No news.";
    public static String defaultPrompt = "Please wait...";
    public static String defaultTitle = "Craft";
    public static String defenseLabel = "Defense";
    public static String detailsLabel = "Details";
    public static String dialogBody = "Press OK to continue.";
    public static String dialogTitle = "Notice";
    public static String disabledLabel = "Locked";
    public static String disbandLabel = "Disband";
    public static String notInUse = "Not in use";
    public static String sellPrefix = "Sell ";
    public static String usableLabel = "Usable";
    public static String done = "Done.";
    public static String doneQuestLabel = "Finish quest";
    public static String dayUnit = "day";
    public static String drop = "Drop";
    public static String dropLabel = "Drop";
    public static String durabilityLabel = "Durability";
    public static String shopConfirmLabel = "Confirm";
    public static String repairWithGold = "Repair with gold";
    public static String repairWithGems = "Repair with gems";
    public static String effects = "Effects";
    public static String effectsHeader = "Effects";
    public static String repairAll = "Repair all";
    public static String repairEquipped = "Repair equipped";
    // the chat window's right soft key (command 3), which sends the typed line
    public static String emojiLabel = "Send";
    public static String emote = "Emotes";
    public static String[] emotes = {
        "Smile", "Laugh", "Cry", "Angry", "Love", "Cool", "Sleep", "Surprise", "Wave",
    };
    public static String emptyFieldsMessage = "Please enter user name and password.";
    public static String emptyLabel = "Empty";
    public static String emptyListText = "The list is empty.";
    public static String emptyMessage = "Empty";
    public static String emptySlotName = "Empty";
    public static String emptySlotText = "No item";
    public static String enterAmountLabel = "Enter amount";
    public static String enterLabel = "Enter";
    public static String enterName = "Please enter a name.";
    public static String equipLabel = "Equip";
    public static String errorMessage = "Something went wrong.";
    public static String dropItemLabel = "Drop";
    public static String eventEnterLabel = "Join event";
    public static String exitConfirmMessage = "Quit the game?";
    public static String exitLabel = "Exit";
    public static String extra = "Collect";
    public static String fanpageLabel = "Fan page";
    public static String buyPrefix = "Buy ";
    public static String questionMark = "?";
    public static String filter = "Chat filter";
    public static String filteredNotice = "Marked by the chat filter.";
    /**
     * Parallel to filterNames: both have seven entries, and index i of one belongs to index i of
     * the other, so add or remove entries in pairs.
     */
    public static String[] filterHints = {
        "On: every switch below acts as if it were off.",
        "Off: a chat you open on a player not on your friend list is marked; their lines still show.",
        "Allow or refuse friend requests and new private chats.", "Allow or refuse party invites.",
        "Allow or refuse trade requests.", "Off: a system notice comes only as a line in the System chat.",
        "Not used yet: this switch changes nothing.",
    };
    public static String[] filterNames = {
        "Refuse all below", "Non-friends unmarked", "Friends, new chats", "Party invites", "Trade requests",
        "System notices", "Spam (unused)",
    };
    /**
     * Index 0 is empty, so an entry without a flag shows no label.
     */
    public static String[] flagLabels = {
        "", "New", "Locked", "Hot",
    };
    public static String flagRowLabel = "Pick up";
    public static String flagToggledMessage = "Pick-up filter changed.";
    public static String forgotConfirmMessage = "Send the password to your e-mail?";
    public static String forgotLabel = "Forgot?";
    public static String forgotPasswordLabel = "Forgot password";
    public static String forumLabel = "Forum";
    public static String fourth = "Sell";
    // the label of world command 52, which asks the chosen player to be a friend
    public static String friend = "Add friend";
    public static String friendsTitle = "Friends";
    public static String friendRequest = "Party request";
    public static String friendRequestText = "wants to be your friend.";
    public static String getLabel = "Get";
    public static String buyLabel = "Buy";
    public static String giveItemLabel = "Give item";
    public static String goldLabel = " gold";
    public static String goldOfferLabel = "Gold";
    public static String gradeLabel = "Grade";
    public static String[] gradeNames = {
        "Common", "Good", "Rare", "Epic", "Legend", "Myth",
    };
    public static String grid = "Grid";
    public static String groupLabel = "party";
    public static String groupTitle = "Party list";
    public static String guildTitle = "Clan";
    public static String repairLabel = "Repair";
    public static String headingSuffix = "list";
    /**
     * Index 0 is empty, and the names start at 1.
     */
    public static String[] headNames = {
        "", "Fighter", "Swordsman", "Gunner", "Cook", "Doctor",
    };
    public static String helpText = "Help";
    /**
     * The trailing space keeps the title apart from text that follows.
     */
    public static String hiddenTitle = "??? ";
    public static String hint = "Fusion";
    public static String useOnPrompt = "Use {0} on {1}?";
    public static String nothingSelected = "Nothing selected.";
    public static String homepageLabel = "Homepage";
    public static String hours = "hours";
    public static String info = "Info";
    public static String infoHeader = "Info";
    public static String infoSeparator = "-";
    public static String inputHint = "Type here";
    public static String inputOk = "OK";
    public static String inputTitle = "Input";
    public static String inspectLabel = "Inspect";
    public static String inUseLabel = "In use";
    public static String inventoryTitle = "Clan store";
    public static String invite = "Invite";
    public static String inviteLabel = "Invite";
    public static String invitePrompt = " invites you to a party. Join?";
    public static String inviteTypeName = "Deputy";
    public static String item = "Items";
    public static String itemLabel = "Item";
    public static String itemLevelLabel = "Item level: ";
    public static String itemOfferedLabel = "Item offered";
    public static String itemReceivedText = "Item received!";
    public static String items = "Items";
    public static String itemsRowLabel = "Skills";
    public static String joinPrompt = " invites you to the clan. Join?";
    public static String joinRequestText = "asks to join your clan.";
    public static String sellLabel = "Sell";
    public static String killLabel = "Defeat";
    public static String kindLabel = "Kind";
    public static String[] kindNames = {
        "Weapon", "Armor", "Helmet", "Boots", "Ring", "Necklace", "Other",
    };
    public static String label = "Next";
    public static String leaveLabel = "Leave";
    public static String levelLabel = "Level";
    public static String levelPrefix = "Level";
    /**
     * Spaces on both sides, so the two parts joined by it stay apart.
     */
    public static String levelSeparator = " Lv ";
    public static String levelSuffix = " lv";
    public static String levelText = "Level";
    public static String levelUpReadyText = "Ready to level up";
    /** Filled by the server (data kind 30). */
    public static String[] lines = new String[0];
    public static String linkLabel = "Link";
    public static String linkWord1 = "Set";
    public static String linkWord2 = "bonus:";
    public static String listTitle = "List";
    public static String loadFailed = "Loading failed.";
    public static String loadingText = "Loading...";
    public static String localSenderLabel = "Local";
    public static String lockedLabel = "Locked";
    public static String lockLabel = "Lock";
    public static String lockedName = "???";
    public static String loggingInMessage = "Logging in...";
    public static String loginLabel = "Login";
    public static String loginTitle = "Your account";
    public static String lowGraphicsLabel = "Low graphics";
    public static String shopPriceLabel = "Price";
    public static String mainLabel = "Close";
    public static String mapFailed = "Map loading failed.";
    public static String mapLoading = "Loading map...";
    public static String maxedLabel = "Max";
    public static String maxSuffix = " (max)";
    public static String maxUpgradeMark = " (max)";
    public static String membersLabel = "Members: ";
    public static String menu = "Menu";
    public static String menuExtra = "More options are on the menu.";
    /** Labels and preset values of the input fields in the server menu dialog. */
    public static String[] menuFieldValues = { "" };
    public static String[] menuFields = { "Input" };
    public static String menuHint = "Close";
    /**
     * Fourteen labels. Changing their order or count changes which label each index gets.
     */
    public static String[] menuItemNames = {
        "Friends", "Ranking", "Events", "More", "PK mode", "Chat", "Party", "Quick chat", "Close", "Search", "Clan",
        "Options", "Outfit", "Lucky wheel",
    };
    public static String menuLabel = "Item";
    /**
     * Index 0 is empty, so the named levels run from 1 to 5.
     */
    public static String[] menuLabels = {
        "", "Lowest", "Low", "Medium", "High", "Highest",
    };
    public static String menuText = "Choose an option.";
    public static String menuTitle = "Menu";
    public static String messagePrompt = "Enter a message:";
    /**
     * The empty entries keep their place; removing one would shift the index of every later
     * message.
     */
    public static String[] messages = {
        "Welcome! This short guide shows you the basics.", "Skip the tutorial?",
        "Use the arrow keys to walk.", "Walk to the marked place.", "Press the arrow keys to reach the flag.",
        "Touch the ground to walk there.", "Press 5 to talk to the NPC.", "Touch the NPC to talk.",
        "Touch here to go on.", "Press the left soft key to open the menu.", "Touch the menu button.", "",
        "Press 5 to attack the monster.", "Touch the attack button.", "Press 1 to use a skill.",
        "Touch the skill button.", "", "Walk over the item to pick it up.", "Touch the item to pick it up.",
        "Find a monster and attack it.", "Touch a monster to attack it.", "Keep attacking until it falls.",
        "Keep touching the monster to attack.", "Open the shop to buy potions.",
        "Choose a potion and buy it.", "Open your bag.", "Select the potion.", "Use it to restore HP.",
        "Open the skill list.", "Choose a skill.", "Add a skill point.", "Set the skill on a key.",
        "Well done! This part is finished.", "Open the equipment tab.", "Equip the new item.", "",
        "Open the quest list.", "Choose a quest.", "Read the quest goal.", "Close the list and set out.",
        "Press the menu key to see more.", "Touch here to open the menu.", "Talk to the guide to finish.",
        "You are ready. Good luck!", "The tutorial is over.",
    };
    public static String messageText = "Message";
    public static String minutes = "minutes";
    public static String missingFirstItem = "Put in the first item.";
    public static String missingItems = "Not enough items.";
    public static String missingMaterial = "Not enough material.";
    public static String missingSecondItem = "Put in the second item.";
    public static String mode = "Mode";
    public static String mode10Action = "Craft";
    public static String mode10Title = "Craft";
    public static String mode11Action = "Dismantle";
    public static String mode11Title = "Dismantle";
    public static String mode12Action = "Awaken";
    public static String mode12Title = "Awaken";
    public static String mode13OptionA = "Exchange one";
    public static String mode13OptionB = "Exchange all";
    public static String mode13Title = "Exchange";
    public static String mode14Action = "Mix";
    public static String mode14Title = "Alchemy";
    public static String mode1Action = "Upgrade";
    public static String mode1Title = "Upgrade";
    public static String mode2Action = "Enhance";
    public static String mode2Title = "Enhance";
    public static String mode3Action = "Combine";
    public static String mode3Title = "Combine";
    public static String mode4Action = "Insert";
    public static String mode4Title = "Socket";
    public static String mode6Title = "Remove gem";
    public static String mode7Action = "Refine";
    public static String mode7Title = "Refine";
    public static String mode8Action = "Transfer";
    public static String mode8Title = "Transfer";
    public static String modeMenuLabel = "Mode";
    public static String[] modeNames = {
        "Attack", "Defend", "Off",
    };
    public static String modeRowLabel = "Mode";
    public static String more = "More";
    public static String moreEffectsHeader = "More effects";
    public static String moveDownLabel = "Move down";
    public static String MSG_CLOSE = "Closed";
    public static String MSG_OPEN = "Opened";
    public static String needQuantity = "Enter a quantity.";
    public static String newQuestLabel = "Accept quest";
    public static String nextLabel = "Next";
    public static String nextPageLabel = "Next";
    public static String noEmote = "None";
    public static String noInfo = "No information.";
    public static String noItemSelected = "No item selected.";
    public static String noItemsText = "No items.";
    public static String noLabel = "No";
    public static String noNextPageMessage = "This is the last page.";
    public static String noPointsMessage = "No points left.";
    public static String noPrevPageMessage = "This is the first page.";
    public static String notEnoughMp = "Not enough MP.";
    public static String noticePrefix = "Notice: ";
    public static String noticeSender = "Notice";
    public static String noticeTab = "Notice";
    public static String noticeText = "New notice";
    /** Server message keys and their replacements, in pairs (key, text); none are known. */
    public static String[] messageKeys = {};
    public static String noticeTitle = "Notice";
    public static String notifyLabel = "Notify";
    public static String noUniform = "No outfit saved.";
    public static String offerLabel = "Offer";
    /**
     * {0} is the one making the offer and {1} the amount, as in altOfferPrompt.
     */
    public static String offerPrompt = "{0} offers you {1} gold. Accept?";
    public static String ok = "OK";
    public static String okLabel = "OK";
    public static String okText = "OK";
    public static String opponentFoundText = "Opponent found!";
    public static String opponentReadyText = "Opponent is ready.";
    public static String optionLabel = "Options";
    // OptionsScreen (opened by turning Auto attack on): the HP and MP percent at or below which
    // Player.needsPotion drinks a potion, then which potion findPet takes first (autoMode 0, 1)
    public static String[] optionMessages = {
        "Use HP potion at HP ", "Use MP potion at MP ", "Weakest potion first", "Strongest potion first",
    };
    public static String options = "Options";
    public static String optionsLabel = "Options";
    public static String optionsTitle = "Options";
    public static String otherCategory = "Other";
    public static String others = "Other players";
    public static String otherTypeLabel = "Other";
    public static String otherTypeName = "Member";
    public static String outfit = "Outfits";
    public static String pageLabel = "Page ";
    public static String pageTitle = "Pages";
    public static String panelTitle = "Details";
    public static String party = "Party";
    public static String partyChatLabel = "Party chat";
    public static String partyInviteText = "invites you to a party.";
    public static String passLabel = "Password";
    public static String passwordHint = "Password";
    public static String passwordMismatchMessage = "The passwords do not match.";
    public static String passwordLabel = "password";
    public static String pendingLabel = "Pending";
    public static String pet = "Pet";
    public static String phraseWord = "bonus";
    public static String pickupPrompt = "Pick up this item?";
    public static String pkOff = "PK mode off";
    public static String pkOn = "PK mode on";
    public static String pointsLabel = "Points: ";
    public static String powerLabel = "Power";
    public static String prevPageLabel = "Back";
    public static String price = "Price";
    public static String priceLabel = "Price: ";
    public static String pricePrefix = "Price:";
    public static String primary = "One";
    public static String primaryDetailLabel = "Attack: ";
    public static String primaryLabel = "Info";
    public static String primaryListHeading = "Attack skills";
    /**
     * The leading space keeps it apart from the name before it, as in setEquipped and
     * setUnequipped.
     */
    public static String privateTitle = " (private)";
    public static String profileText = "Profile";
    public static String profileTitle = "Profile";
    public static String promptOk = "OK";
    public static String doneLabel = "Done";
    public static String quantityLabel = "pcs";
    public static String quantityPrompt = "Enter quantity:";
    public static String quantityText = "Quantity";
    public static String quantityTitle = "Quantity";
    public static String questTypeName0 = "Main";
    public static String questTypeName2 = "Daily";
    public static String questTypeName3 = "Clan";
    public static String questTypeNameDefault = "Side";
    public static String quickChat = "Quick chat";
    public static String[] quickChats = {
        "Hello!", "Thank you!", "Follow me.", "Wait for me.", "Help!", "Good luck!", "Bye!",
    };
    public static String itemInfoTitle = "Item info";
    public static String RACCOON_LABEL_A = "Go!";
    public static String RACCOON_LABEL_B = "Stop!";
    // the label of world command 21, which opens the friend list
    public static String ranking = "Friends";
    public static String ratePrefix = "Rate: ";
    public static String refreshLabel = "Refresh";
    public static String registerLabel = "Register";
    /**
     * {1} comes before {0} here: the level is argument 0 and the name argument 1, whatever their
     * order in the text.
     */
    public static String removeFriendMessage = "Remove {1} (level {0}) from friends?";
    public static String removeFriendLabel = "Remove friend";
    public static String removeLabel = "Remove";
    public static String removeText = "Remove";
    public static String renameTitle = "New name";
    public static String request = "Lucky wheel";
    public static String requestPrompt = "sends you a request. Accept?";
    public static String requestSentText = "Request sent.";
    public static String requestTypeName = "Leader";
    public static String rewardLabel = "Reward: ";
    public static String rootLabel = "Main";
    public static String savedUserLabel = "Saved account";
    public static String search = "Search";
    public static String searchingText = "Searching for an opponent...";
    public static String searchPrompt = "Enter a player name:";
    public static String searchStoppedText = "Search stopped.";
    public static String secondary = "Many";
    public static String secondaryDetailLabel = "Defense: ";
    public static String secondaryLabel = "Discard";
    public static String secondaryListHeading = "Support skills";
    public static String selectLabel = "Select";
    public static String send = "Send";
    public static String sendLabel = "Send";
    public static String serverListLabel = "Servers";
    public static String serverPrefix = "Server";
    public static String setEquipped = " set equipped.";
    public static String[] setNames = {
        "Warrior", "Guardian", "Hunter", "Sage", "Pirate",
    };
    // the login menu's command 7, which logs in without an account
    public static String settingsLabel = "Play now";
    public static String settingsTitle = "Settings";
    public static String setUnequipped = " set removed.";
    public static String seventh = "Buy many";
    // the label of world command 22, which asks for the ranking
    public static String shop = "Ranking";
    public static String shopTitle = "Shop";
    public static String sixth = "Buy";
    // the attack menu's second entry and its confirm button (GameScreen2 command 2): it turns the hero's PK mode off
    public static String skill = "PK off";
    // SkillMenu's hints: what auto pick-up takes from the ground (Player, SkillMenu.selections)
    public static String[][] skillDescriptions = {
        { "Pick up all items.", "Pick up items above grade 1.", "Pick up items above grade 2.", "Pick up no items." },
        { "Pick up both kinds.", "Pick up only this kind.", "Pick up only this kind.", "Pick up neither kind." },
        { "Pick up this kind.", "Leave this kind." },
    };
    public static String[] skillLabels = {
        "Attack", "Defense", "HP", "MP",
    };
    // SkillMenu, opened by the Auto pick-up switch, sets what is picked up
    public static String skillMenuTitle = "Auto pick-up";
    public static String[] skillRowLabels = {
        "Items", "MP", "Skill",
    };
    public static String skillsTitle = "Clan skills";
    public static String slotFullMessage = "This slot is full.";
    public static String slotLabel = "Key";
    public static String slotMenuLabel = "Hotkey";
    public static String[] slotNames = {
        "Strength", "Agility", "Vitality", "Spirit", "Luck",
    };
    public static String slotPrefix = "Slot ";
    public static String slotsLabel = "Slots: ";
    public static String socketLabel = "Sockets";
    public static String sound = "Music";
    public static String specialHeader = "Special";
    public static String specialItemName = "Special item";
    public static String specialSender = "Server";
    public static String spinLabel = "Spin";
    public static String[] stackLabels = {
        "1", "10", "50", "100", "All",
    };
    public static String startLabel = "Start";
    public static String statLabel = "Fielded: ";
    /**
     * The first five entries match slotNames in the same order.
     */
    public static String[] statNames = {
        "Strength", "Agility", "Vitality", "Spirit", "Luck", "Attack", "Defense", "HP", "MP", "Critical",
        "Dodge", "Speed",
    };
    public static String statsLabel = "Stats";
    public static String statsTabLabel = "Stats";
    public static String statusNotice = "Not identified";
    public static String[] stoneEffects = {
        "Attack", "Defense", "HP", "MP", "Critical", "Dodge",
    };
    public static String stopLabel = "Stop";
    public static String stopWatching = "Stop watching";
    public static String storeLabel = "Store";
    public static String successRatePrefix = "Success rate: ";
    public static String systemChat = "System";
    public static String systemName = "System";
    public static String selfName = "You";
    public static String systemSender = "System";
    public static String tabAttributes = "Attributes";
    public static String tabBag = "Bag";
    public static String tabEquipment = "Equipment";
    public static String tabInlay = "Inlay";
    public static String tabMagic = "Magic";
    public static String tabSkills = "Skills";
    public static String tabTasks = "Tasks";
    public static String taithoLabel = "Notch margin";
    public static String takeOutAllLabel = "Take out all";
    public static String takeOutGearLabel = "Take out gear";
    public static String takeOutLabel = "Take out";
    public static String takeOutPetsLabel = "Take out pets";
    public static String talk = "Talk";
    public static String targetCountPrefix = "Defeat: ";
    public static String targetOptionOff = "Show all";
    public static String targetOptionOn = "Only players";
    public static String targetOptions = "Target";
    // the label of world command 23, which opens the event list
    public static String tasks = "Events";
    public static String TEXT_ACTIVE = "Active";
    public static String TEXT_DEFAULT = "Slot";
    public static String TEXT_IDLE = "Idle";
    public static String third = "Info";
    public static String tierDownLabel = "Previous tier";
    public static String tierPrefix = "Tier ";
    public static String tierUpLabel = "Next tier";
    public static String timeUpText = "Time up!";
    // the title of the event list (requests, invites, notices) that world command 23 opens
    public static String title = "Events";
    // the label of world command 49 outside scene type 10 maps, where it offers these titles
    public static String titlesLabel = "Titles";
    public static String[] titles = {
        "Rookie", "Sailor", "Pirate", "Captain", "Admiral",
    };
    // ToggleMenu, opened by Toggles, sets the auto play mode (attack, defend, off) and its skills
    public static String toggleMenuTitle = "Auto play";
    /**
     * Entries 3 and 4 end in a space for the text placed after them.
     */
    public static String[] toggleMessages = {
        "Auto mode: attack", "Auto mode: defend", "Auto mode: off", "Will skip: ", "Will use: ",
    };
    public static String toggleOptionLabel = "Remember login";
    // joins toggleMessages[1] to the name of the skill that defend mode uses
    public static String toggleSkillJoin = " with ";
    public static String toggles = "Toggles";
    public static String touchOff = "Touch: off";
    public static String touchOffMessage = "Touch controls off";
    public static String touchOn = "Touch: on";
    public static String touchOnMessage = "Touch controls on";
    public static String tradeChat = "Trade";
    public static String tradeHint = "Choose items to trade";
    public static String tradePrompt = "wants to trade with you. Accept?";
    public static String txtAll = "All";
    public static String txtBack = "Back";
    public static String txtBackMenu = "Menu";
    public static String txtBonus = "Bonus";
    public static String txtBulkSell = "Sell all";
    public static String txtBulkSellExtra = "Sell all junk";
    public static String txtClose = "Close";
    public static String txtDiscard = "Discard";
    public static String txtDrop = "Drop";
    public static String txtGold = "gold";
    public static String txtInputTitle = "Amount";
    public static String txtItemsWord = "items";
    public static String txtMove = "Move";
    public static String txtNo = "No";
    public static String txtNoExtra = "Nothing extra to sell.";
    public static String txtNoItems = "No items to sell.";
    public static String txtOne = "One";
    /**
     * Takes two arguments, {0} and {1}.
     */
    public static String txtPricePrompt = "Sell {0} x {1} for how much?";
    public static String txtQuantityPrompt = "Quantity, price ";
    public static String txtQuantityTitle = "Quantity";
    public static String txtSell = "Sell";
    public static String txtSellPrefix = "Sell ";
    /**
     * Takes four arguments, {0} to {3}.
     */
    public static String txtSellPrompt = "Sell {0} x {1} for {2} {3}?";
    public static String txtSort = "Sort";
    public static String txtSortAsc = "Ascending";
    public static String txtSortByLevel = "Sort by level";
    public static String txtSortByName = "Sort by name";
    public static String txtSortByPrice = "Sort by price";
    public static String txtSortDesc = "Descending";
    public static String txtSortMenu = "Sort";
    public static String txtSortTitle = "Sort";
    public static String txtSplit = "Split";
    public static String txtStack = "Stack";
    public static String txtTip = "Tip: hold 5 to use an item fast.";
    public static String txtUse = "Use";
    public static String txtYes = "Yes";
    public static String type1Label = "Weapon";
    public static String type3Label = "Potion";
    public static String typeMismatchMessage = "This item does not fit here.";
    public static String typeName1 = "Weapon";
    public static String typeName2 = "Armor";
    public static String typeName3 = "Potion";
    public static String typeName4 = "Material";
    public static String typeName6 = "Quest item";
    public static String uncheckedPrefix = "[ ] ";
    public static String uniform = "Outfit";
    public static String unitLabel = "units";
    public static String upgrade = "Upgrade";
    /**
     * Six entries, read by position like the other arrays here.
     */
    public static String[] upgradeBonusTexts = {
        "+5% attack", "+5% defense", "+5% HP", "+5% MP", "+10% all stats", "Glow effect",
    };
    public static String upgradeHeader = "Upgrade";
    public static String upgradeLabel = "Upgrade";
    public static String upgradeLevelLabel = "Upgrade +";
    public static String upgradeTabLabel = "Add points";
    public static String upgradeTitle = "Upgrade";
    public static String use = "Use";
    public static String useLabel = "Use";
    public static String userLabel = "User";
    public static String usernameHint = "User name";
    public static String valueLabel = "Value";
    public static String gridBackLabel = "Back";
    public static String waitingOpponentText = "Waiting for opponent...";
    public static String watchPrefix = "Watch ";
    public static String watchTitle = "Watch";
    public static String welcome = "Welcome!";
    public static String welcomeMessage = "Welcome to the game. Have fun!";
    public static String welcomeSender = "Server";
    // the label of world commands 28 and 47, which ask for a player's profile by name
    public static String whisper = "View";
    public static String whisperChat = "Private";
    public static String xpChannel = "XP";
    public static String yesLabel = "Yes";
}
