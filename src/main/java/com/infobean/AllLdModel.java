/*
 * Holds one lucky draw as plain fields filled through setters: the draw itself, its reward, the
 * UPC codes entered (upclist) and the winner. Dates, status and ids stay strings, and nothing here
 * parses or checks them. copy makes a field-by-field duplicate through Object.clone, so one draw
 * can be turned into a separate object per reward.
 */
package com.infobean;

import java.util.ArrayList;

/**
 * One lucky draw with its reward, entries (upclist) and winner, as the lucky-draws replies give it.
 */
public class AllLdModel implements Cloneable {

    private String id;
    private String title;
    private String terms_and_conditions;
    private String start_date;
    private String end_date;
    private String status;
    private String current_date;
    private String id_rewards;
    private String lucky_draw_id;
    private String lucky_draw_winner_id;
    private String lucky_draw_winner_upc;
    private String reward_title;
    private String reward_image;
    /**
     * Stays null until setUpclist is called. getUpclist returns this same list rather than a copy,
     * so a caller that changes it changes this model.
     */
    private ArrayList<String> upclist;
    private String winner_data_id;
    private String full_name;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public void setTerms_and_conditions(String terms_and_conditions) {
        this.terms_and_conditions = terms_and_conditions;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrent_date() {
        return current_date;
    }

    public void setCurrent_date(String current_date) {
        this.current_date = current_date;
    }

    public void setId_rewards(String id_rewards) {
        this.id_rewards = id_rewards;
    }

    public void setLucky_draw_id(String lucky_draw_id) {
        this.lucky_draw_id = lucky_draw_id;
    }

    public void setLucky_draw_winner_id(String lucky_draw_winner_id) {
        this.lucky_draw_winner_id = lucky_draw_winner_id;
    }

    public String getLucky_draw_winner_upc() {
        return lucky_draw_winner_upc;
    }

    public void setLucky_draw_winner_upc(String lucky_draw_winner_upc) {
        this.lucky_draw_winner_upc = lucky_draw_winner_upc;
    }

    public String getReward_title() {
        return reward_title;
    }

    public void setReward_title(String reward_title) {
        this.reward_title = reward_title;
    }

    public String getReward_image() {
        return reward_image;
    }

    public void setReward_image(String reward_image) {
        this.reward_image = reward_image;
    }

    public ArrayList<String> getUpclist() {
        return upclist;
    }

    public void setUpclist(ArrayList<String> upclist) {
        this.upclist = upclist;
    }

    public String getWinner_data_id() {
        return winner_data_id;
    }

    public void setWinner_data_id(String winner_data_id) {
        this.winner_data_id = winner_data_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    /** A copy with the same fields, from which a draw's next reward gets its own entry. */
    public AllLdModel copy() {
        try {
            // Object.clone copies fields shallowly, so the copy and the original share one
            // upclist. Give the copy a new list with setUpclist before changing its entries, or
            // both models change.
            return (AllLdModel) clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so clone does not throw here. The checked exception
            // is rethrown as unchecked so that callers of copy need no try block.
            throw new IllegalStateException(e);
        }
    }
}
