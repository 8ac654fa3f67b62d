/*
 * Runs an in-game purchase dialog as a state machine that advances one step per call, and keeps a
 * saved record of which items can still be bought. startPurchase picks an item and marks a
 * purchase pending. runPendingPurchase then calls runPurchaseStep, which shows the item's prompt,
 * waits for a confirm or cancel key, has smsSender send billing messages, waits for the send
 * result, and on success applies the item's reward to GameCanvas fields. The static fields
 * selectedItem, purchaseStep and purchasePending carry the dialog from one call to the next.
 * itemPrompts, itemCosts and itemFlags are parallel arrays indexed by selectedItem, and itemFlags
 * is saved by saveState after each success and reloaded by the constructor.
 */
package unnamed;

import app2.GameConstants;
import app2.GameData;
import app2.GameData2;
import app2.GraphicsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class PurchaseManager
{

    /**
     * Prompt text for each item, indexed by selectedItem; runPurchaseStep appends a fixed suffix
     * before drawing it.
     */
    static String itemPrompts[] = {
        "\u662F\u5426\u8D2D\u4E70\u751F\u547D\u529B\u5347\u7EA7\u4E0A\u9650\u6269\u5C55\u3002\u75315\u7EA7\u6269\u5C55\u81F315\u7EA7\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u653B\u51FB\u529B\u5347\u7EA7\u4E0A\u9650\u6269\u5C55\u3002\u75315\u7EA7\u6269\u5C55\u81F315\u7EA7\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u9632\u5FA1\u529B\u5347\u7EA7\u4E0A\u9650\u6269\u5C55\u3002\u75315\u7EA7\u6269\u5C55\u81F315\u7EA7\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u66B4\u51FB\u7387\u5347\u7EA7\u4E0A\u9650\u6269\u5C55\u3002\u75315\u7EA7\u6269\u5C55\u81F315\u7EA7\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u89E3\u9664\u751F\u547D\u529B\u5347\u7EA7\u4E0A\u9650\uFF0C\u89E3\u9664\u540E\u53EF\u65E0\u9650\u63D0\u5347\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u89E3\u9664\u653B\u51FB\u529B\u5347\u7EA7\u4E0A\u9650\uFF0C\u89E3\u9664\u540E\u53EF\u65E0\u9650\u63D0\u5347\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u89E3\u9664\u9632\u5FA1\u529B\u5347\u7EA7\u4E0A\u9650\uFF0C\u89E3\u9664\u540E\u53EF\u65E0\u9650\u63D0\u5347\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u89E3\u9664\u66B4\u51FB\u7387\u5347\u7EA7\u4E0A\u9650\uFF0C\u89E3\u9664\u540E\u53EF\u65E0\u9650\u63D0\u5347\u3002\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u60A8\u53EA\u9700\u652F\u4ED82\u5143\u7ACB\u5373\u6FC0\u6D3B\u6240\u6709\u6A21\u5F0F\uFF0C\u786E\u8BA4\u540E\u6240\u6709\u6A21\u5F0F\u88AB\u6C38\u4E45\u6FC0\u6D3B\u3002\u6C38\u4E45\u5F00\u542F\u6240\u6709\u6A21\u5F0F\uFF0C\u4F53\u9A8C\u66F4\u591A\u65B0\u88C5\u5907\uFF0C\u65B0\u5173\u5361\uFF0C\u65B0\u7CFB\u7EDF\uFF0C\u65B0\u6311\u6218\u3002\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u60A8\u53EA\u9700\u652F\u4ED82\u5143\u7ACB\u5373\u6FC0\u6D3B\u5730\u72F1\u6A21\u5F0F\uFF0C\u786E\u8BA4\u540E\u5730\u72F1\u6A21\u5F0F\u88AB\u6C38\u4E45\u6FC0\u6D3B\u3002\u6C38\u4E45\u5F00\u542F\u5730\u72F1\u6A21\u5F0F\uFF0C\u4F53\u9A8C\u66F4\u591A\u65B0\u88C5\u5907\uFF0C\u65B0\u5173\u5361\uFF0C\u65B0\u7CFB\u7EDF\uFF0C\u65B0\u6311\u6218\u3002\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u60A8\u53EA\u9700\u652F\u4ED82\u5143\uFF0C\u7ACB\u5373\u539F\u5730\u590D\u6D3B\uFF0C\u6EE1\u8840\u6EE1\u6012\u6C14\uFF0C\u589E\u52A010\u70B9\u4EBA\u7269\u5C5E\u6027(\u968F\u673A\u589E\u52A0\u4EBA\u7269\u56DB\u5C5E\u6027\u4E4B\u4E00)\uFF0C\u8D60\u90013\u4E2A\u91D1\u521B\u836F\u3002\u9700\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u60A8\u53EA\u9700\u652F\u4ED812\u5143\u8FDB\u884C\u6B63\u7248\u6FC0\u6D3B\uFF0C\u6C38\u4E45\u5F00\u542F\u6240\u6709\u5173\u5361\uFF0C\u6240\u6709\u7684\u6E38\u620F\u6A21\u5F0F\uFF0C\u6240\u6709\u6B66\u5668\u7C7B\u578B\u548C\u6240\u6709\u7B49\u7EA7\u4E0A\u9650\uFF0C\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D3912\u5143\uFF0C\u53D1\u90016\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u7ECF\u9A8C\u7FFB\u500D\u3002\u6D88\u706D\u654C\u4EBA\u83B7\u5F97\u7684\u7ECF\u9A8C\u503C\u7FFB\u500D\uFF0C\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u60A8\u53EA\u9700\u652F\u4ED82\u5143\u7ACB\u5373\u6C38\u4E45\u5F00\u542F\u6240\u6709\u7684\u5173\u5361\uFF0C\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u5C11\u6797\u9547\u5BFA\u4E4B\u5B9D\u97E7\u6728\u5F13\u3002\u4F7F\u7528\u5F13\u7BAD\u53EF\u4EE5\u8FDC\u7A0B\u653B\u51FB\u654C\u4EBA\u3002\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u957F\u547D\u9501\uFF0C\u56DB\u8FDE\u94BB\u548C\u5929\u4E4B\u955C\uFF0C\u589E\u52A0\u4E3B\u89D2\u7684\u5C5E\u6027\u3002\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E708\u4E2A\u4E94\u5F69\u77F3\uFF0C\u53EF\u4EE5\u7528\u6765\u5347\u7EA7\u6B66\u5668\u3002\u518D\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\uFF0C\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E7010\u4E2A\u91D1\u521B\u836F\uFF0C\u53EF\u4EE5\u7528\u6765\u56DE\u590D\u751F\u547D\u3002\u518D\u8D60\u90015\u4E2A\u91D1\u521B\u836F\uFF0C\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u662F\u5426\u8D2D\u4E70\u7ECF\u9A8C\u7FFB\u500D\u3002\u6D88\u706D\u654C\u4EBA\u83B7\u5F97\u7684\u7ECF\u9A8C\u503C\u7FFB\u500D\uFF0C\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D392\u5143\uFF0C\u53D1\u90011\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F", "\u60A8\u53EA\u9700\u652F\u4ED812\u5143\u8FDB\u884C\u6B63\u7248\u6FC0\u6D3B\uFF0C\u6C38\u4E45\u5F00\u542F\u6240\u6709\u5173\u5361\uFF0C\u6240\u6709\u7684\u6E38\u620F\u6A21\u5F0F\uFF0C\u6240\u6709\u6B66\u5668\u7C7B\u578B\u548C\u6240\u6709\u7B49\u7EA7\u4E0A\u9650\uFF0C\u8D60\u90012\u4E2A\u4E94\u5F69\u77F3\u3002\u9700\u652F\u4ED8\u4FE1\u606F\u8D3912\u5143\uFF0C\u53D1\u90016\u6761\u4FE1\u606F\uFF0C2\u5143/\u6761\uFF08\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u786E\u5B9A\u540E\u5C06\u81EA\u52A8\u53D1\u9001\u8BA1\u8D39\u77ED\u4FE1\uFF0C\u662F\u5426\u652F\u4ED8\uFF1F"
    };
    /**
     * Number of messages each item needs, indexed by selectedItem. Only entries 11 and 19 need 6;
     * every other entry needs 1. After a success, step 3 subtracts this from GameData.sentCount.
     */
    static int itemCosts[] = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
        1, 6, 1, 1, 1, 1, 1, 1, 1, 6
    };
    /**
     * Purchase availability per item. 0 means the item is already enabled, so step 0 only shows a
     * notice. A positive value drops by one after each success, so a 1 becomes 0 and the item can
     * be bought only once. -1 (items 10, 16 and 17) is never decremented, so those items stay
     * repeatable. This is the only array that saveState persists.
     */
    static int itemFlags[] = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
        -1, 1, 1, 1, 1, 1, -1, -1, 1, 1
    };
    /**
     * Index into the three parallel arrays. It is set only by startPurchase.
     */
    static int selectedItem = 0;
    /**
     * Dialog state: 0 shows the prompt, 1 waits for a key, 2 waits for sending, 3 is success, 4 is
     * failure, and 5 is cancel. Every path that clears purchasePending also resets this to 0, so
     * the next startPurchase begins at the prompt without setting it.
     */
    static int purchaseStep = 0;
    /**
     * True from startPurchase until the dialog ends with success, cancel or an already-enabled
     * notice. A failure leaves it true.
     */
    static boolean purchasePending = false;
    private static GameData smsSender = new GameData();
    /**
     * Because itemFlags is static, constructing any instance overwrites the shared flags with the
     * saved values.
     */
    public PurchaseManager()
    {
        loadState();
    }

    /**
     * Resets the text pager so the prompt starts on its first page. purchaseStep is left as it is,
     * relying on each finished dialog having set it back to 0.
     */
    public static void startPurchase(int selectedItem)
    {
        GameData2.resetPager();
        PurchaseManager.selectedItem = selectedItem;
        purchasePending = true;
    }

    /**
     * Advances the dialog by at most one step per call. Returns whether a purchase is still in
     * progress after this call, so a caller can keep routing frames here while it returns true.
     */
    public static boolean runPendingPurchase()
    {
        if(purchasePending)
            runPurchaseStep();
        return purchasePending;
    }

    /**
     * Clears the screen and then handles only the current purchaseStep. Any step change takes
     * effect on the next call.
     */
    public static void runPurchaseStep()
    {
        GraphicsUtil.clearScreen(GameCanvas.graphics, 0x83048);
        switch(purchaseStep)
        {
        case 1: // '\001'
        // Steps 0 and 1 share this code, so the prompt keeps being redrawn while a key is awaited.
        case 0: // '\0'
            // An item whose flag is 0 is not offered again. A notice is shown, and the dialog ends
            // once the text has fully displayed.
            if(itemFlags[selectedItem] == 0)
            {
                GameCanvas.drawMessage("\u6B64\u529F\u80FD\u5DF2\u7ECF\u5F00\u542F\uFF0C\u4E0D\u7528\u518D\u6B21\u5F00\u542F\u3002                    ", 128, 120, 20);
                if(GameData2.isTextFinished())
                {
                    purchaseStep = 0;
                    purchasePending = false;
                    GameData2.resetPager();
                }
                break;
            }
            String s = "";
            GameCanvas.drawMessage(itemPrompts[selectedItem] + "\u5BA2\u670D\u7535\u8BDD010-55500000\u3002", 128, 120, 20);
            // The soft keys appear, and input is read, only after the last page of the prompt has
            // been shown. This stops a key press from skipping unread pages.
            if(GameData2.isTextFinished() && !GameData2.hasNextPage())
            {
                GameData2.drawSoftKeys(GameCanvas.graphics, "\u662F", "\u5426");
                // On the first call that reaches the last page, control falls to the line that
                // sets step 1. Keys are checked from the following call on.
                if(purchaseStep == 1)
                {
                    // The first key code leads to payment. The second (0x10000) leads to the
                    // cancel step.
                    if(GameCanvas.isKeyPressed(49184))
                    {
                        // Reloads the stored count of sent messages so that earlier sends count
                        // toward this cost.
                        GameData.sentCount = GameData.loadSentCount();
                        // If enough messages are already counted, nothing is sent. For example,
                        // with a cost of 6 and a stored count of 2, the else branch sends 4
                        // messages. With a count of 6 or more, the dialog goes straight to
                        // success.
                        if(itemCosts[selectedItem] - GameData.sentCount <= 0)
                            purchaseStep = 3;
                        else
                        {
                            smsSender.sendMessages(itemCosts[selectedItem] - GameData.sentCount, "SMS_NUMBER_PLACEHOLDER", "BILLING_CODE_PLACEHOLDER");
                            purchaseStep = 2;
                        }
                        // Restarts the pager so the next step's message is shown from the start.
                        GameData2.resetPager();
                    } else
                    if(GameCanvas.isKeyPressed(0x10000))
                        purchaseStep = 5;
                    break;
                }
                purchaseStep = 1;
            }
            break;

        // Polls each call until the "sending" text has finished and GameData reports that sending
        // has stopped. Then it branches on the send result.
        case 2: // '\002'
            GameCanvas.drawMessage("\u53D1\u9001\u4E2D\u2026\u2026          ", 128, 120, 20);
            if(GameData2.isTextFinished() && !GameData.isSending())
            {
                GameData2.resetPager();
                // A result of 0 means success. Any other value goes to the failure message.
                if(GameData.getSendResult() == 0)
                {
                    purchaseStep = 3;
                } else
                {
                    purchaseStep = 4;
                    break;
                }
            }
            break;

        // Applies the reward only after the success message has finished displaying, and then
        // closes the dialog.
        case 3: // '\003'
            GameCanvas.drawMessage("\u652F\u4ED8\u6210\u529F\uFF01          ", 128, 120, 20);
            if(GameData2.isTextFinished())
            {
                switch(selectedItem)
                {
                default:
                    break;

                // Items 0 to 3 set the matching defenseStats entry to 15 and add 3 bonus charges.
                case 0: // '\0'
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                    GameCanvas.defenseStats[selectedItem] = 15;
                    GameCanvas.bonusCharges += 3;
                    break;

                // Items 4 to 7 map to defenseStats indices 0 to 3; for example, item 6 sets
                // defenseStats[2]. Each is set to 0x5f5e0ff (99,999,999).
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                    GameCanvas.defenseStats[selectedItem - 4] = 0x5f5e0ff;
                    GameCanvas.bonusCharges += 3;
                    break;

                // Items 8 and 9 apply the same reward.
                case 8: // '\b'
                case 9: // '\t'
                    GameCanvas.busyFlag = true;
                    GameCanvas.guardFlag = true;
                    GameCanvas.itemCounts[4] += 2;
                    break;

                // Sets cooldown to the maximum HP and eventTimer2 to maxRage. It then adds 3 bonus
                // charges and raises one attackStats entry, chosen by GameConstants.randomInt(4).
                case 10: // '\n'
                    GameCanvas.cooldown = GameCanvas.getMaxHp();
                    GameCanvas.eventTimer2 = GameCanvas.maxRage;
                    GameCanvas.bonusCharges += 3;
                    GameCanvas.attackStats[GameConstants.randomInt(4)]++;
                    break;

                // Items 11 and 19 share one reward. Both flags are cleared together, so buying
                // either one also marks the other as enabled.
                case 11: // '\013'
                case 19: // '\023'
                    GameCanvas.bonusUnlocked = true;
                    GameCanvas.busyFlag = true;
                    GameCanvas.guardFlag = true;
                    // Every defenseStats entry gets the same value as items 4 to 7.
                    for(int i = 0; i < GameCanvas.defenseStats.length; i++)
                        GameCanvas.defenseStats[i] = 0x5f5e0ff;

                    GameCanvas.comboFlag = true;
                    GameData.unlockLevels(cMIDlet.game.flagBytes);
                    GameCanvas.itemCounts[4] += 2;
                    itemFlags[11] = 0;
                    itemFlags[19] = 0;
                    break;

                // Items 12 and 18 double expMultiplier and clear both flags. Because both flags
                // become 0, the doubling can be applied only once across the pair.
                case 12: // '\f'
                case 18: // '\022'
                    GameCanvas.expMultiplier *= 2;
                    GameCanvas.itemCounts[4] += 2;
                    itemFlags[12] = 0;
                    itemFlags[18] = 0;
                    break;

                // Item 13 unlocks levels using the game's flagBytes and adds 2 to itemCounts[4].
                case 13: // '\r'
                    GameData.unlockLevels(cMIDlet.game.flagBytes);
                    GameCanvas.itemCounts[4] += 2;
                    break;

                case 14: // '\016'
                    GameCanvas.itemCounts[4] += 2;
                    GameCanvas.comboFlag = true;
                    break;

                // Item 15 walks items 15, 16 and 17 in itemData, where each item takes 6 slots and
                // slot 5 is incremented. The indices touched are 95, 101 and 107, and items that
                // GameCanvas.isOwned reports are skipped.
                case 15: // '\017'
                    for(int j = 0; j < 3; j++)
                        if(!GameCanvas.isOwned(15 + j))
                            GameCanvas.itemData[(15 + j) * 6 + 5]++;

                    break;

                // Item 16 adds 10 to itemCounts[4].
                case 16: // '\020'
                    GameCanvas.itemCounts[4] += 10;
                    break;

                // Item 17 adds 15 bonus charges.
                case 17: // '\021'
                    GameCanvas.bonusCharges += 15;
                    break;
                }
                // Uses up this item's cost from the stored count and saves the remainder. For
                // example, a count of 1 and a cost of 1 leaves 0.
                GameData.sentCount -= itemCosts[selectedItem];
                GameData.saveSentCount(GameData.sentCount);
                // Repeatable items, whose flag is -1, are skipped here. Items 11, 12, 18 and 19
                // were already set to 0 above, so only other items are decremented.
                if(itemFlags[selectedItem] > 0)
                    itemFlags[selectedItem]--;
                // Saves the game record and the flags in the same step as the reward. This keeps a
                // reward that has been applied from being lost or offered again after a restart.
                cMIDlet.game.saveRecord();
                saveState();
                purchaseStep = 0;
                purchasePending = false;
                GameData2.resetPager();
            }
            break;

        // After the failure message, the dialog returns to the prompt. purchasePending stays true,
        // so the next call offers the same item again.
        case 4: // '\004'
            GameCanvas.drawMessage("\u652F\u4ED8\u5931\u8D25\uFF01          ", 128, 120, 20);
            if(GameData2.isTextFinished())
            {
                purchaseStep = 0;
                GameData2.resetPager();
            }
            break;

        // Cancel draws no message of its own; it only waits on the pager before ending the dialog.
        case 5: // '\005'
            if(GameData2.isTextFinished())
            {
                switch(selectedItem)
                {
                default:
                    break;

                // Cancelling item 13 also resets levelMenuState to 0.
                case 13: // '\r'
                    GameCanvas.levelMenuState = 0;
                    break;
                }
                purchaseStep = 0;
                purchasePending = false;
                GameData2.resetPager();
            }
            break;
        }
    }

    /**
     * Writes every itemFlags entry as a 4-byte int, in index order, into one record. With the 20
     * entries that makes 80 bytes. loadState must read them back in the same order.
     */
    private static void saveState() {
       byte[] data = null;
       try {
          ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
          DataOutputStream dataStream = new DataOutputStream(byteStream);

          for(int i = 0; i < itemFlags.length; ++i) {
             dataStream.writeInt(itemFlags[i]);
          }

          data = byteStream.toByteArray();
          byteStream.close();
          dataStream.close();
       } catch (Exception e) {
       }

       RecordStore store = null;

       try {
          store = RecordStore.openRecordStore("buylike K506", true);
          // The store holds a single record, which is overwritten if it already exists and added
          // otherwise. Exceptions from the record store are caught and discarded, so a failed save
          // leaves the stored flags unchanged.
          if (store.getNumRecords() > 0) {
             store.setRecord(1, data, 0, data.length);
          } else {
             store.addRecord(data, 0, data.length);
          }

          store.closeRecordStore();
          store = null;
       } catch (Exception e) {
       }

    }

    /**
     * Reads the saved record back into itemFlags in the order saveState wrote it. If the store is
     * empty, it is created, and the default array values are kept.
     */
    private void loadState() {
       RecordStore store = null;

       try {
          store = RecordStore.openRecordStore("buylike K506", true);
          if (store.getNumRecords() > 0) {
             byte[] record = store.getRecord(1);
             ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
             DataInputStream dataStream = new DataInputStream(byteStream);

             // A record shorter than the array makes readInt throw. The exception is caught, so
             // the entries read before that point keep their loaded values and the rest keep their
             // defaults.
             for(int i = 0; i < itemFlags.length; ++i) {
                itemFlags[i] = dataStream.readInt();
             }

             byteStream.close();
             dataStream.close();
             store.closeRecordStore();
             store = null;
          }

          store.closeRecordStore();
          store = null;
       } catch (Exception e) {
       }

    }
}
