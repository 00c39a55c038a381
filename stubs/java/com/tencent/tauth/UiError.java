/*
 * Stand-in for the Tencent (QQ) SDK's UiError (not served by any registry): the error a QQ call
 * answers with.
 */
package com.tencent.tauth;

public class UiError {
}
