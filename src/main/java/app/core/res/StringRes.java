package app.core.res;

import com.elvator.phoneapp.kc.R;

/**
 * Ids of the strings that the contact selector shows and speaks.
 */
public final class StringRes {

    public static final int card_two = R.string.card_two;
    public static final int clear_quit_contact = R.string.clear_quit_contact;
    public static final int clear_quit_contact_prompt = R.string.clear_quit_contact_prompt;
    public static final int contact_list_interf = R.string.contact_list_interf;
    public static final int contactselector_query_input_prompt = R.string.contactselector_query_input_prompt;
    public static final int enter_telnumber = R.string.enter_telnumber;
    public static final int ka_i = R.string.ka_i;
    public static final int no_contacts_on_your = R.string.no_contacts_on_your;
    public static final int no_related_contacts = R.string.no_related_contacts;
    public static final int phone_number_settin = R.string.phone_number_settin;
    public static final int please_enter_a_spec = R.string.please_enter_a_spec;
    public static final int query_contacts = R.string.query_contacts;
    public static final int sim_card_selection = R.string.sim_card_selection;
    public static final int view_contacts = R.string.view_contacts;

    private StringRes() {
    }
}
