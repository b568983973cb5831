/*
 * An item drawn by its icon frame. Kind 103 draws with mode 5 and other kinds with mode 0, and a
 * missing icon (-1) draws frame 0. Its action list holds one button, chosen by the equipped and
 * shopOnly flags.
 */
package game7;

public final class Prop extends Item {
	public Prop(short typeId, short iconId, String name, byte kind) {
		this.drawMode = 0;
		this.typeId = typeId;
		this.iconId = iconId;
		this.kind = kind;
		this.baseName = name;
		this.displayName = name;
		if (kind == 103) {
			this.drawMode = 5;
		} else {
			this.drawMode = 0;
		}

	}

	public final void draw(Painter painter, int x, int y, int anchor) {
		this.drawId = this.iconId;
		if (this.iconId == -1) {
			this.drawId = 0;
		}

		Actor.drawFrame(painter, this.drawId, this.drawMode, x, y, 2);
	}

	public final ObjectList buildActions(byte context) {
		ObjectList actions = new ObjectList();
		if (this.equipped != 0 || this.shopOnly != 0) {
			actions.addElement(ActionMenu.talkButton);
		} else {
			actions.addElement(ActionMenu.dropButton);
		}

		return actions;
	}

	private byte drawMode;
}
