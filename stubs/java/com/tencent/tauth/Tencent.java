// Stand-in for the Tencent QQ connect SDK: the type the code declares and never calls.
package com.tencent.tauth;

public class Tencent {
}
