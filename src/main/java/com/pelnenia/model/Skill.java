/*
 * One skill: its string id and its text.
 */
package com.pelnenia.model;

public class Skill {

    String skillId;
    String skill;

    public String getSkillId() {
        return skillId;
    }

    public String getSkill() {
        return skill;
    }
}
