package hu.cylevik.mfportable;

/**
 * One bar of a BarGraph: its name (the label under the bar), colour, value and goal value.
 */
public class Bar {
	private int color;
	private String name = "";
	private float value;
	private float goalValue;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public float getGoalValue() {
		return goalValue;
	}

	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}
}
