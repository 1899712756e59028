// Stand-in for Curios: a slot type an entity type has.
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    int getSize();
}
