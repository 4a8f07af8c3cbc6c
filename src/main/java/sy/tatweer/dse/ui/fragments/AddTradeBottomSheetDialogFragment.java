/*
 * Bottom sheet form for recording a buy or sell trade: the user picks a stock and an operation
 * type from spinners, enters quantity, price and commission rate, and taps calculate.
 * calculatePortfolio reads the form, maps spinner positions back to the stock and type lists, and
 * passes everything to validateInputs. On success it saves the commission rate as the new default,
 * inserts the trade through DatabaseHelper, asks the host activity to refresh its list, and
 * closes. The host activity is expected to implement the callback interface, which also decides
 * whether a sell quantity is allowed. Errors appear as toasts or on the matching input layout and
 * clear as soon as that field is edited.
 */
package sy.tatweer.dse.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.MyApplication;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.database.DatabaseHelper;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.InputFilterMinMax;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.models.OperationType;
import sy.tatweer.dse.models.Stock;

public class AddTradeBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Stocks from the application singleton; spinner position i maps to element i-1 because
     * position 0 is a prompt.
     */
    private List<Stock> mSymbols;
    private List<OperationType> mTypes;
    private DatabaseHelper db;
    private Spinner mSpSymbol, mSpType;
    private EditText mEtQuantity, mEtPrice, mEtCommissionRate;
    private TextInputLayout mTiQuantity, mTiPrice, mTiCommissionRate;
    private Button mBtnCalculate;
    /**
     * Replaced in onAttach by the attaching context.
     */
    private callback mCallback = (callback) getActivity();
    SharedPreferencesManager mPreferencesManager;

    /**
     * Implemented by the host activity: refreshSymbolList runs after a trade is saved, and
     * validateAddRequest judges a sell of the given quantity for the given stock id.
     */
    public interface callback {
        void refreshSymbolList();

        boolean validateAddRequest(String id ,int quantity);
    }

    public static AddTradeBottomSheetDialogFragment newInstance() {
        return new AddTradeBottomSheetDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_trade, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created with the view so the form can write the trade when it is submitted.
        db = new DatabaseHelper(getActivity());

        init(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The attaching activity becomes the callback; if it doesn't implement the interface,
            // the cast fails, the exception is ignored and the earlier value stays.
            this.mCallback = (callback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void init(View view) {
        mPreferencesManager = new SharedPreferencesManager(getActivity());
        mSpSymbol = view.findViewById(R.id.sp_symbol);
        mSpType = view.findViewById(R.id.sp_type);
        mEtQuantity = view.findViewById(R.id.et_quantity);
        mEtPrice = view.findViewById(R.id.et_price);
        mEtCommissionRate = view.findViewById(R.id.et_commission);
        mTiQuantity = view.findViewById(R.id.ti_quantity);
        mTiPrice = view.findViewById(R.id.ti_price);
        mTiCommissionRate = view.findViewById(R.id.ti_commission);
        // Attaches InputFilterMinMax with bounds "0" and "100" to the commission field.
        mEtCommissionRate.setFilters(new InputFilter[]{
                new InputFilterMinMax("0", "100")});
        // Prefills the last saved rate, which calculatePortfolio stores after each successful
        // save.
        if (mPreferencesManager.getCommissionRate() != null) {
            mEtCommissionRate.setText(mPreferencesManager.getCommissionRate());
        }

        mBtnCalculate = view.findViewById(R.id.btn_calculate);
        mBtnCalculate.setOnClickListener(this);


        //****************Get symbol and types lists****************//
        mSymbols = MyApplication.getInstance().getMStocks();
        mTypes = new ArrayList<>();
        // Sell is added before buy, so type spinner position 1 is sell and position 2 is buy.
        mTypes.add(new OperationType(DataConstants.OPERATION_TYPE_SELL, getString(R.string.operation_type_sell)));
        mTypes.add(new OperationType(DataConstants.OPERATION_TYPE_BUY, getString(R.string.operation_type_buy)));


        //*******************Adapter for spinner*******************//
        //****************Symbol list****************//
        List<String> list = new ArrayList<>();
        // Position 0 is a prompt entry rather than a stock, and calculatePortfolio treats it as no
        // selection.
        list.add(getString(R.string.sp_symbol));
        for (int i = 0; i < mSymbols.size(); i++) {
            list.add(mSymbols.get(i).getContent());
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpSymbol.setAdapter(dataAdapter);
        mSpSymbol.setSelection(0);

        //****************Operation type list****************//
        List<String> list2 = new ArrayList<>();
        list2.add(getString(R.string.sp_operation_type));
        for (int i = 0; i < mTypes.size(); i++) {
            list2.add(mTypes.get(i).getName());
        }

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpType.setAdapter(dataAdapter2);
        mSpType.setSelection(0);

        //****************Edit text change listener****************//
        mEtQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the quantity clears its error, so a message from validateInputs goes
                // away as soon as the user types.
                mTiQuantity.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same as for quantity: typing in the price clears its error.
                mTiPrice.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtCommissionRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the commission field clears its error as well.
                mTiCommissionRate.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows at a
     * time: symbol, type, quantity present and nonzero, price present and positive, commission
     * present, and then, for sells only, a size and holdings check. Returns true only when every
     * check passes.
     */
    private Boolean validateInputs(String symbolId, String type, String quantityString, String priceString, String rateString) {
        // Throws NumberFormatException for a non-integer quantity
        if (quantityString.length() > 0) {
            new BigInteger(quantityString);
        }
        if (symbolId == null) {
            Utils.showToast(getActivity(), getResources().getString(R.string.required_symbol));
            return false;
        } else if (type == null) {
            Utils.showToast(getActivity(), getResources().getString(R.string.required_operation_type));
            return false;
        } else if (quantityString.length() == 0) {
            mTiQuantity.setError(getResources().getString(R.string.required_quantity));
            return false;
        } else if (Float.parseFloat(quantityString) == 0) {
            mTiQuantity.setError(getResources().getString(R.string.invalid_zero_quantity));
            return false;
        } else if (priceString.length() == 0) {
            mTiPrice.setError(getResources().getString(R.string.required_price));
            return false;
        } else if (Float.parseFloat(priceString) <= 0) {
            mTiPrice.setError(getResources().getString(R.string.invalied_price));
            return false;
        } else if (rateString.length() == 0) {
            mTiCommissionRate.setError(getResources().getString(R.string.required_commission));
            return false;
        } else if (type.equals(DataConstants.OPERATION_TYPE_SELL) && (new BigInteger(quantityString).bitLength() > 31
                || !mCallback.validateAddRequest(symbolId, Integer.parseInt(quantityString)))) {
            Utils.showToast(getActivity(), getResources().getString(R.string.invalid_quantity));
            return false;
        }
        return true;
    }

    private void calculatePortfolio() {
        int indexSymbol = mSpSymbol.getSelectedItemPosition();
        int indexType = mSpType.getSelectedItemPosition();
        String quantity = mEtQuantity.getText().toString().trim();
        String price = mEtPrice.getText().toString().trim();
        String rate = mEtCommissionRate.getText().toString().trim();

        String type, symbol_id, symbol_name;

        // Spinner index 0 is the prompt and becomes null, which validateInputs reports; index 1
        // maps to mTypes.get(0), the sell type.
        if (indexType == 0) {
            type = null;
        } else {
            type = String.valueOf(mTypes.get(indexType-1).getCode());
        }

        // With no stock picked, the id is null and the name empty, and validateInputs reports the
        // missing symbol.
        if (indexSymbol == 0) {
            symbol_id = null;
            symbol_name = "";
        } else {
            symbol_id = String.valueOf(mSymbols.get(indexSymbol-1).getId());
            symbol_name = String.valueOf(mSymbols.get(indexSymbol-1).getContent());

        }

        Boolean isValid = validateInputs(symbol_id, type, quantity, price, rate);
        if (isValid) {
            // The rate is stored only after validation passes, and it becomes the prefill the next
            // time the form opens.
            mPreferencesManager.setCommissionRate(rate);
            // Quantity, price and rate are passed as the trimmed strings the user typed.
            db.insertSymbol(symbol_id, symbol_name, type, quantity, price, rate);
            mCallback.refreshSymbolList();
            // Dismissed only on success; on failure the form stays open with its error showing.
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_calculate) {
            calculatePortfolio();
        }
    }
}
