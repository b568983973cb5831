/*
 * Holds one quest's data and plays its NPC conversation as a chain of dialog boxes. setDialogFor
 * resets the step counter and either starts the conversation through handleAction(0) or only sets
 * an NPC's speech. showNextStep shows one '>'-separated step per call with a single button, whose
 * code handleAction later serves; codes 2 and 4 send server requests. loadNames fills the shared
 * QuestProgress.lookupKeys table.
 */
package game9;

import game9.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;

public final class Quest extends BaseHandler
{
	public short		questId;

	public byte		kind;
	public byte		category;

	// NPC ID
	public int		currentId;

	/**
	 * Second NPC that only category 2 quests react to: setDialogFor gives it dialogText as speech
	 * when its id arrives instead of currentId.
	 */
	public int		pendingId	= -32000;

	public String		title;
	// 대화 단계 (">" 로 구분)
	public String		stepsText;

	public String		dialogText;
	/**
	 * Built by showNextStep from stepsText whenever stepIndex is 0 and kept while stepIndex walks
	 * through it, so a later change to the hero's level alters the next conversation.
	 */
	private String[]	steps;

	public String		hint;
	public String		extraText			= "";

	public ObjectList	typeVector	= new ObjectList("MainQuest.vecTypeQuest");
	public short		levelReq;

	/**
	 * Compared with the hero's level: a category 0, kind 0 quest whose hero is below it shows only
	 * the requirement text, and action 2 then closes without a server request.
	 */
	public short		requiredCount;

	/**
	 * Index of the step showNextStep shows next; reset to 0 by setDialogFor and action 3.
	 */
	private int		stepIndex	= 0;

	public Quest(short questId)
	{
		this.questId = questId;
	}

	public static Quest findById(short questId)
	{
		Quest quest;
		for (int i = 0; i < Player.quest.size(); i++)
		{
			quest = (Quest) Player.quest.get(i);
			if (quest.questId == questId)
			{
				return quest;
			}
		}
		return null;
	}

	public final String typeName()
	{
		if (kind == 0)
		{
			return Strings.kindZeroLabel;
		}
		if (kind == 2)
		{
			return Strings.kindTwoLabel;
		}
		if (kind == 3)
		{
			return Strings.kindThreeLabel;
		}
		return Strings.otherKindLabel;
	}

	/**
	 * Dispatches the codes of widgets built with this quest as handler; the second argument is not
	 * read.
	 */
	public final void handleAction(int action, int questId)
	{
		switch (action)
		{
			case 0:
			{
				// Ignores the press while the active list menu's transition is still running.
				if (((ListState) GameState.activeMenu).transition != null && !((ListState) GameState.activeMenu).transition.isFinished())
				{
					return;
				}
				showNextStep();
				break;
			}
			case 1:
			{
				if (((ListState) GameState.activeMenu).transition != null && !((ListState) GameState.activeMenu).transition.isFinished())
				{
					return;
				}
				Actor npc = Actor.find(currentId, (byte) 2);
				if (npc != null)
				{
					npc.action = null;
				}
				GameScreen.hero.action = null;
				Widget widget = null;
				if (this.category == 0)
				{
					widget = new Widget(Strings.categoryZeroAction, 3, this);
				}
				else if (this.category == 2)
				{
					widget = new Widget(Strings.categoryTwoAction, 3, this);
				}
				GameState.resetInput();
				GameState.pointerDown = false;
				GameState.activeMenu.opened = false;
				widget.execute();
				break;
			}
			case 2:
			{
				if (category == 0 && GameScreen.hero.level < this.requiredCount && kind == 0)
				{
					GameState.activeMenu.close();
					GameState.closeDialog();
					return;
				}
				GameState.activeMenu.close();
				Network.getInstance().sendQuestAction((byte) 1, this.questId);
				GameState.closeDialog();
				GameState.showMessage(Strings.waitMessage, true);
				return;
			}
			case 3:
			{
				GameState.closeDialog();
				GameState.activeMenu.close();
				// Restarts the conversation from the first step, split again.
				stepIndex = 0;
				showNextStep();
				break;
			}
			case 4:
			{
				GameState.activeMenu.close();

				Network.getInstance().sendQuestAction((byte) 4, this.questId);
				GameState.closeDialog();
				GameState.showMessage(Strings.waitMessage, true);
				Player.lastQuestNpc = (short) currentId;
				break;
			}
		}
	}

	public final void setDialogFor(short npcId)
	{
		Actor npc;
		stepIndex = 0;
		if (this.currentId == npcId)
		{
			if (this.category == 2 || this.category == 0)
			{
				handleAction(0, 0);
			}
			else if (this.category == 1)
			{
				npc = Actor.find(this.currentId, (byte) 2);
				if (npc != null)
				{
					npc.speech = dialogText;
				}
			}
		}
		else if (category == 2 && pendingId == npcId)
		{
			npc = Actor.find(pendingId, (byte) 2);
			if (npc != null)
			{
				npc.speech = dialogText;
			}
		}
	}

	/**
	 * Shows steps[stepIndex] and then advances stepIndex, so each call shows one step; returns
	 * early when the NPC is not found or the split yields null.
	 */
	private void showNextStep()
	{
		Actor speaker = Actor.find(currentId, (byte) 2);
		if (speaker == null)
		{
			return;
		}
		// Split again whenever a conversation starts at step 0, so the requirement text goes once
		// the hero has the level.
		if (steps == null || stepIndex == 0)
		{
			if (this.category == 0 && GameScreen.hero.level < this.requiredCount && this.kind == 0)
			{
				// With a required level of 12 the text is the prefix followed by "12.".
				steps = Fonts.split(String.valueOf(Strings.requirementPrefix + this.requiredCount) + ".", ">");
			}
			else
			{
				steps = Fonts.split(stepsText, ">");
			}
		}
		if (steps == null)
		{
			return;
		}
		// A leading '0' marks a hero line, shown with the hero's object id and type 0; other lines
		// are shown for the NPC with type 2. The substring drops that first marker character.
		if (steps[stepIndex].trim().startsWith("0"))
		{
			Actor.find(currentId, (byte) 2).action = null;
			ObjectList actions = new ObjectList();
			actions.add(buildNextButton());
			GameState.dialogBox.show(actions, GameMidlet.substring(steps[stepIndex], 1, steps[stepIndex].length()), ((Actor) GameScreen.hero).objectId, (byte) 0, true, 0);
		}
		else
		{
			GameScreen.hero.action = null;
			ObjectList actions = new ObjectList();
			actions.add(buildNextButton());
			GameState.dialogBox.show(actions, GameMidlet.substring(steps[stepIndex], 1, steps[stepIndex].length()), this.currentId, (byte) 2, true, 0);
		}
		stepIndex++;
	}

	/**
	 * Runs before stepIndex++, so stepIndex is the step being shown: with three steps, steps 0 and
	 * 1 get code 0 (next step) and step 2 gets 4 for category 2 or 2 otherwise.
	 */
	private Widget buildNextButton()
	{
		if (stepIndex < steps.length - 1)
		{
			return new Widget(Strings.nextLabel + " >>", 0, this);
		}
		else if (category == 2)
		{
			return new Widget(Strings.nextLabel + " >>", 4, this);
		}
		else
		{
			return new Widget(Strings.nextLabel + " >>", 2, this);
		}
	}

	public final Widget getDefaultCommand()
	{
		if (category == 0)
		{
			return CommandSet.back;
		}
		else
		{
			return CommandSet.back;
		}
	}

	/**
	 * A null stream only sends request 7. Otherwise reads a short count, that many UTF strings
	 * and, when isNpc, a version short saved under a fixed key; any exception is caught and
	 * ignored.
	 */
	public static void loadNames(DataInputStream in, boolean isNpc)
	{
		int count;
		if (in == null)
		{
			Network.getInstance().sendRequest((byte) 7);
			return;
		}
		try
		{
			count = in.readShort();
			QuestProgress.lookupKeys = new String[count];
			for (int i = 0; i < count; i++)
			{
				QuestProgress.lookupKeys[i] = in.readUTF();
			}
			if (isNpc)
			{
				Network.questNameVersion = in.readShort();
				Menu.saveVersion(Network.questNameVersion, "VerdataNamePotionquest");
			}
			in.close();
		}
		catch (Exception e)
		{
		}
	}

}
