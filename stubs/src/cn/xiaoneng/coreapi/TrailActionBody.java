// Stand-in: Xiaoneng SDK TrailActionBody (no members used).
package cn.xiaoneng.coreapi;

public class TrailActionBody {
}
