package game6;

/**
* Stores information about a skill's attributes.
*/
public final class SkillInfo
{
    
    /** The identifier of this skill */
    public short id;
    
    /** The level of the skill */
    public byte level;
    
    /** The rank value of the skill */
    public int rank;

    /** The cost value of the skill */
    public int cost;
    
    /** The sort key of the skill */
    public int sortKey;
    
    /** Threshold values of the skill */
    public int[] thresholds;
    
    /** Values of the skill */
    public int[] values;
    
    /** Offset values of the skill */
    public int[] offsets;

    /**
     * Arrays start empty rather than null, so callers can read their length without a check.
     */
    public SkillInfo( final short skillId, final byte skillLevel )
    {
		this.thresholds = new int[0];
        this.values = new int[0];
        this.offsets = new int[0];
        
        this.id = skillId;
        this.level = skillLevel;
    }

    /**
	* Sets the rank, cost and sort key of the skill.
	* @param rankValue The rank of the skill
	* @param costValue The cost of the skill
	* @param sortValue The sort key of the skill
	*/
    public final void setValues( final int rankValue, final int costValue, final int sortValue )
    {
		this.rank = rankValue;
        this.cost = costValue;
        this.sortKey = sortValue;
    }
}
