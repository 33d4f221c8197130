// Stand-in: Xiaoneng SDK ChatParamsBody (no members used).
package cn.xiaoneng.coreapi;

public class ChatParamsBody {
}
