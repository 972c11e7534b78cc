package com.elvator.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elvator.phoneapp.kc.R;
import com.elvator.support.app.Validator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account forms refuse empty, too short and too long input, each with its own message. */
@RunWith(RobolectricTestRunner.class)
public class AccountValidatorsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachFormFieldHasItsLengthRule() {
        Validator phone = AccountValidators.phoneValidator();
        assertEquals(app.getString(R.string.input_cannot_be_emp), phone.isValid(""));
        assertEquals(app.getString(R.string.the_mobile_phone_nu), phone.isValid("010123456"));
        assertNull(phone.isValid("0101234567"));

        Validator password = AccountValidators.passwordValidator();
        assertEquals(app.getString(R.string.input_cannot_be_emp), password.isValid(null));
        assertEquals(app.getString(R.string.password_is_at_leas), password.isValid("12345"));
        assertNull(password.isValid("123456"));

        Validator name = AccountValidators.nameValidator();
        assertEquals(app.getString(R.string.name_cannot_be_empt), name.isValid(""));
        assertEquals(app.getString(R.string.name_does_not_excee), name.isValid("abcdefghijklmnopq"));
        assertNull(name.isValid("abcdefghijklmnop"));

        Validator id = AccountValidators.idNumberValidator();
        assertEquals(app.getString(R.string.input_cannot_be_emp), id.isValid(""));
        assertEquals(app.getString(R.string.the_id_card_entry_f), id.isValid("9001011234567"));
        assertEquals(app.getString(R.string.the_id_card_entry_f), id.isValid("11010519491231002"));
        assertNull(id.isValid("11010519491231002X"));
    }
}
